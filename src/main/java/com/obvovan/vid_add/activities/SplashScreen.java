/*
 * Shows the splash layout for two seconds, then routes by whether login data is stored. It opens
 * MainActivity when the Const.ldata value is non-empty and the SplashScreen1 intro otherwise. The
 * wait and the choice run on a separate thread so that onCreate returns at once, and the splash
 * activity finishes after starting the next screen.
 */
package com.obvovan.vid_add.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvovan.vid_add.R;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.other.MySharedPref;

public class SplashScreen extends AppCompatActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        Const.loadAd(this,4);

        Thread thread = new Thread()
        {
            @Override
            public void run() {
                try {
                    sleep(2000);
                    String data= new MySharedPref().getData(getApplicationContext(),Const.ldata,"");
                    if(data.length()>0){
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    }else{
                        startActivity(new Intent(getApplicationContext(), SplashScreen1.class));
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }
}
