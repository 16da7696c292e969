/*
 * Hosts a two-page swipeable pager of conversations and requests under a tab strip with custom
 * labels. onCreateView finds the views, fills the adapter, links the tabs to the pager, and then
 * gives each tab a view that holds two copies of its title. Selection is shown by swapping which
 * copy is visible. setSelection does this for the start position and again from the tab listener
 * each time a tab is picked.
 */
package com.obvovan.vid_add.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.adapters.ViewPagerAdapter;
import com.jalrinix.video.editor.interfaces.FragListner;
import com.obvovan.vid_add.other.MyViewPager;

import java.util.Objects;

public class Chat extends Fragment implements FragListner {
    private MyViewPager vp1;
    private TabLayout tabs;
    private View v;
    /**
     * Tab i gets label i, so this order must match the order of pages added in setupViewPager.
     */
    private int[] titles = {R.string.messages,
            R.string.requests};
    private Activity activity;

    public Chat(){

    }
    /**
     * The passed activity is used to inflate the tab views and is handed to both child pages. With
     * the no-arg constructor, which the system uses when it recreates the fragment, onCreateView
     * takes the host activity.
     */
    public Chat(Activity activity){
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_chat, container, false);
        if (activity == null) {
            activity = getActivity();
        }
        initUI();
        setupViewPager();
        // This must run after the adapter is set, because it builds one tab per page. setupTabs
        // then reads those tabs through getTabAt, so they must already exist.
        tabs.setupWithViewPager(vp1);
        // A limit of 2 exceeds the single neighbour either page has, so both pages stay created
        // while the user switches.
        vp1.setOffscreenPageLimit(2);
        vp1.setPagingEnabled(true);
        setupTabs();
        return v;
    }

    private void setupTabs() {
        for (int i = 0; i < titles.length; i++) {
            // With no parent passed, layout_ attributes on the root of custom_tab2 are not
            // applied.
            RelativeLayout root = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.custom_tab2, null);
            TextView tabOne = (TextView) root.findViewById(R.id.txt100);
            TextView tabOne1 = (TextView)root.findViewById(R.id.txt200);
            tabOne1.setText(getString(titles[i]));
            tabOne.setText(getString(titles[i]));
            tabOne.setVisibility(View.VISIBLE);
            tabOne1.setVisibility(View.GONE);
            // requireNonNull turns a missing tab into an exception, and since there is no try here
            // it propagates out of onCreateView, so the adapter needs at least as many pages as
            // titles.
            Objects.requireNonNull(tabs.getTabAt(i)).setCustomView(root);

        }

        setSelection(0);

        // Only selection is handled: reselecting does nothing, and unselect needs no work because
        // the next onTabSelected resets every tab.
        tabs.setOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                try {
                    setSelection(tab.getPosition());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    // Shows the highlighted label on the selected tab and the plain label on the others
    public void setSelection( int position) {
        try {
            for (int i = 0; i < titles.length; i++) {
                // If a tab has no custom view yet, root is null, and the exception from
                // findViewById ends the loop, leaving the later tabs as they were.
                RelativeLayout root = (RelativeLayout) Objects.requireNonNull(tabs.getTabAt(i)).getCustomView();
                TextView tabOne = (TextView) root.findViewById(R.id.txt100);
                TextView tabOne1 = (TextView) root.findViewById(R.id.txt200);
                // Example: position 1 shows txt200 on tab 1 and txt100 on tab 0.
                if (position == i) {
                    tabOne.setVisibility(View.GONE);
                    tabOne1.setVisibility(View.VISIBLE);
                } else {
                    tabOne.setVisibility(View.VISIBLE);
                    tabOne1.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    private void setupViewPager()
    {
        // The child fragment manager ties both pages' lifecycles to this fragment rather than to
        // the activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new Conversations1(activity), "0");
        adapter.addFragment(new Requests1(activity),"1");
        vp1.setAdapter(adapter);

    }


    private void initUI() {
        tabs = v.findViewById(R.id.tabs1);
        vp1 = v.findViewById(R.id.vp2);
    }

    /**
     * Required by FragListner; the call has no effect here.
     */
    @Override
    public void refresh() {

    }
}
