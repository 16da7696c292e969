/*
 * Shows a static video details layout, requests an ad through Const.loadAd with type 4, and closes
 * when BackNow is invoked.
 */
package com.obvovan.vid_add.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obvovan.vid_add.R;
import com.obvovan.vid_add.other.Const;

public class VidDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vid_dt);
        Const.loadAd(VidDetails.this,4);
    }


    public void BackNow(View view)
    {
        finish();
    }
}
