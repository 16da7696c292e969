/*
 * Opens MainEditor for a result on first creation and plays the returned SCPL project in the
 * ScplPlayerView. The returned string is parsed into scplFile; onSaveInstanceState keeps it across
 * recreation, and NextNow hands it back to this activity's own caller as a string extra.
 */
package com.jalrinix.video.editor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.dto.SCPLFile;
import com.jalrinix.video.editor.other.Const;
import com.jalrinix.video.editor.other.ScplPlayerView;

public class TestActivity extends AppCompatActivity {


    private ScplPlayerView mPlayerView;
    /**
     * Stays null until MainEditor returns RESULT_OK or saved state restores it; while it is null,
     * NextNow and onSaveInstanceState do nothing.
     */
    private SCPLFile scplFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_app_lib);

        mPlayerView = findViewById(R.id.mPlayerView);

        // A screen made again (e.g. on rotation) shows the file it had, and opens no second editor.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString(Const.data) != null) {
                scplFile = new SCPLFile().getObjectFromString(savedInstanceState.getString(Const.data));
                // The mute flag is stored as a string and read with Boolean.parseBoolean, so any
                // value other than "true" in some letter case plays with sound.
                Const.loadVideo(TestActivity.this, scplFile, mPlayerView, null, Boolean.parseBoolean(scplFile.getMute()), false, "");
            }
            return;
        }
        Intent intent = new Intent(getApplicationContext(), MainEditor.class);
        // MAIN_AC_REQ is the only request code that setMediaFiles1 handles.
        startActivityForResult(intent, MainEditor.MAIN_AC_REQ);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scplFile != null)
            outState.putString(Const.data, scplFile.getStringFromObj());
    }

    public void NextNow(View view) {
        if (scplFile != null) {
            Intent intent = new Intent();
            intent.putExtra(Const.data, scplFile.getStringFromObj());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Reopens the editor; a successful result replaces scplFile and reloads the player, while a
     * cancelled one leaves the current project playing.
     */
    public void NextNow1(View view) {
        Intent intent = new Intent(getApplicationContext(), MainEditor.class);
        startActivityForResult(intent, MainEditor.MAIN_AC_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setMediaFiles1(requestCode, resultCode, data);
    }

    private void setMediaFiles1(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case MainEditor.MAIN_AC_REQ:
                try {
                    if (resultCode == RESULT_OK) {
                        // An exception while parsing is caught and logged before the field is
                        // replaced, so the previous project stays.
                        final SCPLFile scplFile = new SCPLFile().getObjectFromString(data.getStringExtra(Const.data));
                        TestActivity.this.scplFile = scplFile;
                        Const.loadVideo(TestActivity.this, scplFile, mPlayerView, null, Boolean.parseBoolean(scplFile.getMute()), false, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
