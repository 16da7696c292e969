/*
 * Shows a fixed settings menu in a vertical list and opens the screen that matches the tapped
 * entry. onCreate inflates the layout and finds the list, then setMenu builds the entries and
 * hands this activity and the list to a SetAdp adapter. onItemClick1 receives a position and looks
 * it up in menus, so menus must stay the same list that SetAdp was built from. Routing compares
 * the tapped entry's title against localized strings rather than its position.
 */
package com.obvovan.vid_add.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovan.vid_add.R;
import com.obvovan.vid_add.adapters.SetAdp;
import com.obvovan.vid_add.dto.MenuData;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.obvovan.vid_add.other.Const;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements ItemClickListner {
    private RecyclerView lv1;
    /**
     * Replaced with a new list in setMenu; the positions passed to onItemClick1 index into it.
     */
    private List<MenuData> menus = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen);
        Const.loadAd(this,4);
        // initUI must run first because setMenu uses lv1. A null lv1 would throw inside setMenu's
        // catch and leave the list without an adapter.
        initUI();
        setMenu();
    }

    private void initUI() {
        lv1 = (RecyclerView) findViewById(R.id.lv1);
    }
    private void setMenu(){
        try{
            menus=new ArrayList<>();
            // The second MenuData argument is 0 for the two group titles and 1 for the entries
            // listed under each; how each kind is drawn is up to SetAdp.
            menus.add(new MenuData(getString(R.string.user_settings),0));
            menus.add(new MenuData(getString(R.string.profile),1));
            menus.add(new MenuData(getString(R.string.bank_details),1));
            menus.add(new MenuData(getString(R.string.my_videos),1));
            menus.add(new MenuData(getString(R.string.following),1));
            menus.add(new MenuData(getString(R.string.follower),1));
            menus.add(new MenuData(getString(R.string.other),0));
            menus.add(new MenuData(getString(R.string.about_us),1));
            menus.add(new MenuData(getString(R.string.contact_us),1));
            menus.add(new MenuData(getString(R.string.term_an_con),1));
            menus.add(new MenuData(getString(R.string.privacy_policy),1));
            SetAdp adp=new SetAdp(this,menus);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            lv1.setLayoutManager(mLayoutManager);
            lv1.setItemAnimator(new DefaultItemAnimator());
            lv1.setNestedScrollingEnabled(false);
            lv1.setRecycledViewPool(new RecyclerView.RecycledViewPool());
            lv1.setAdapter(adp);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void BackNow(View view) {
        finish();
    }

    /**
     * Left empty; only onItemClick1 acts on taps in this screen.
     */
    @Override
    public void onItemClick(int pos) {

    }

    @Override
    public void onItemClick1(int pos) {
        try{
            // Titles are compared with equals, so routing depends on the exact localized text, and
            // a title that matches no check falls through to the final else.
            MenuData data=menus.get(pos);
            if(data.getTitle().equals(getString(R.string.profile))){
                startActivity(new Intent(getApplicationContext(),ProfileScreen.class));
            }else if(data.getTitle().equals(getString(R.string.bank_details))){
                startActivity(new Intent(getApplicationContext(),BankDetails.class));
            }else if(data.getTitle().equals(getString(R.string.transections))){
                startActivity(new Intent(getApplicationContext(),Trans.class));
            }else if(data.getTitle().equals(getString(R.string.my_videos))){
                startActivity(new Intent(getApplicationContext(),MyVideos.class));
            }else if(data.getTitle().equals(getString(R.string.following))){
                // Following and follower open the same screen and are told apart by the
                // Const.rtype extra: 1 for following, 0 for follower.
                Intent i1=new Intent(getApplicationContext(),FollowScreen.class);
                i1.putExtra(Const.rtype,1);
                startActivity(i1);
            }else if(data.getTitle().equals(getString(R.string.follower))){
                Intent i1=new Intent(getApplicationContext(),FollowScreen.class);
                i1.putExtra(Const.rtype,0);
                startActivity(i1);
            }else{
                // Any other title, for example about us or privacy policy, opens About with that
                // title passed as the Const.title extra.
                Intent i1=new Intent(getApplicationContext(),About.class);
                i1.putExtra(Const.title,data.getTitle());
                startActivity(i1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick2(int pos) {

    }
}
