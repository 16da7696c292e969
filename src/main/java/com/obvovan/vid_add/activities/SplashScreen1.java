/*
 * Shows a three-page intro in which each page is the title, description and image at the same
 * index in titles, desc and imgs, with radio buttons rb1 to rb3 marking the page. setData only
 * checks the radio button for position. The listener set in initUI then sets position, the texts,
 * the image and the button label, so initUI must run before setData. Tapping a radio button goes
 * through the same listener, so the user can jump straight to a page. NextNow moves ahead one page
 * or, on the last page, opens LoginScreen, and t0 opens LoginScreen at once.
 */
package com.obvovan.vid_add.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvovan.vid_add.R;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.other.MySharedPref;

public class SplashScreen1 extends AppCompatActivity {
    private ImageView imv1;
    private RadioGroup rg1;
    private TextView txt1,txt2;
    /**
     * Index into titles, desc and imgs, held between 0 and 2 by the radio listener and by NextNow.
     */
    private int position=0;
    private int[] imgs={R.drawable.vac1,R.drawable.vac2,R.drawable.vac3};

    private String[] titles={"Earn Money By Watching Videos",
                            "Share With Your Friends & Get Rewards",
                             "Find New Friends"};
    private String[] desc={
            "Your will get paid per second.",
            "When your friend will enter Referral code you will get paid.",
            "Swipe right & send request to your friend & enjoy chat."
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen1);
        Const.loadAd(this,4);
        initUI();
        String data= new MySharedPref().getData(getApplicationContext(),Const.ldata,"");
        // A user with stored login data is sent to MainActivity. This activity is not finished
        // here, so setData still runs afterwards.
        if(data.length()>0){
            startActivity(new Intent(getApplicationContext(),MainActivity.class));
        }
        setData();
    }

    private void setData() {
        try{
            // Only positions 0 to 2 have a case. Adding a page needs a new case and radio button
            // as well as entries in all three arrays.
            switch (position){
                case 0:
                    ((RadioButton)findViewById(R.id.rb1)).setChecked(true);
                    break;
                case 1:
                    ((RadioButton)findViewById(R.id.rb2)).setChecked(true);
                    break;
                case 2:
                    ((RadioButton)findViewById(R.id.rb3)).setChecked(true);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initUI() {
        imv1 = (ImageView) findViewById(R.id.imv1);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        rg1 = (RadioGroup) findViewById(R.id.rg1);

        rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try{
                    switch (checkedId){
                        case R.id.rb1:
                            position=0;
                            break;
                        case R.id.rb2:
                            position=1;
                            break;
                        case R.id.rb3:
                            position=2;
                            break;
                    }
                    txt1.setText(titles[position]);
                    txt2.setText(desc[position]);
                    imv1.setImageResource(imgs[position]);
                    // With three titles, only position 2 shows the finish label; positions 0 and 1
                    // show next.
                    if(position==(titles.length-1)){
                        ((Button)findViewById(R.id.bt1)).setText(getString(R.string.finish));
                    }else{
                        ((Button)findViewById(R.id.bt1)).setText(getString(R.string.next));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.t0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),LoginScreen.class));
                finish();
            }
        });
    }

    public void NextNow(View view) {
        // For example, at position 1 the test 1 < 2 holds, so position becomes 2 and rb3 is
        // checked. At position 2 the test fails and LoginScreen opens.
        if(position<(titles.length-1)){
            position++;
            setData();
        }else{
            startActivity(new Intent(getApplicationContext(),LoginScreen.class));
            finish();
        }
    }
}
