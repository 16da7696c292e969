/*
 * Lists the signed-in user's videos in a pull-to-refresh list and plays one when it is tapped.
 * onCreate reads the stored login JSON into ldata, binds the views and fetches the list, and each
 * swipe fetches it again. A response with status true replaces l1 and addAdp rebuilds the adapter
 * from it. A tap converts the record at that position into a video file and plays it.
 */
package com.obvovan.vid_add.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.adapters.MainAdp;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVideos extends AppCompatActivity implements ItemClickListner {

    private SwipeRefreshLayout swipe1;
    private RecyclerView lv1;
    private Dialog loader;
    private JSONObject ldata=null;
    /**
     * Records of the last successful fetch, and the array a tap indexes into. It is empty until a
     * fetch succeeds.
     */
    private JSONArray l1=new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_videos);
        Const.loadAd(this,4);
        loader= Const.getLoader(this,getString(R.string.loading));
        try{
            String s=new MySharedPref().getData(getApplicationContext(),Const.ldata,"");
            ldata=new JSONObject(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initUI();
        makeApiCall();
        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    makeApiCall();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The loader and the refresh spinner are cleared on every outcome: a reply, a network error or
     * a thrown exception. A false status leaves l1 and the list untouched, so a failed refresh
     * keeps showing the previous videos.
     */
    private void makeApiCall() {
        try {
            loader.show();
            Map<String, String> stringStringMap=new HashMap<>();
            // user_id comes from the stored login JSON. If that JSON did not parse, getString
            // throws here and the catch ends the call, closing the loader, before any request is
            // sent.
            stringStringMap.put("user_id",ldata.getString("user_id"));
            String getVideosUrl= Const.getVideosUrl;
            ApiCall.makePost(this, Const.baseUrl,getVideosUrl, stringStringMap, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    loader.dismiss();
                    swipe1.setRefreshing(false);
                    try {
                        System.out.println("stdf---------"+res);
                        JSONObject jsonObject=new JSONObject(res);
                        if(jsonObject.getBoolean(Const.status)){
                            // The records array replaces l1 entirely; items from the earlier list
                            // are not merged in.
                            l1=jsonObject.getJSONArray(Const.records);
                            addAdp();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println("res--------error--------"+volleyError.getMessage());
                    loader.dismiss();
                    swipe1.setRefreshing(false);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            loader.dismiss();
            swipe1.setRefreshing(false);
        }
    }

    /**
     * Each call swaps in a new MainAdp, layout manager and view pool built over the current l1,
     * instead of updating the old adapter.
     */
    private void addAdp() {
        try {
            if (swipe1.isRefreshing()) {
                swipe1.setRefreshing(false);
            }
            MainAdp adp = new MainAdp(this,l1);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            lv1.setLayoutManager(layoutManager);
            lv1.setItemAnimator(new DefaultItemAnimator());
            lv1.setNestedScrollingEnabled(false);
            lv1.setAdapter(adp);
            RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
            lv1.setRecycledViewPool(recycledViewPool);
            // The previous load's scroll listener is replaced, not kept alongside the new one.
            lv1.clearOnScrollListeners();
            lv1.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Top of the first attached row relative to the list, or 0 when there are no
                    // rows. For example, scrolling so that row's top is at -25 px gives -25 and
                    // disables the swipe; at 0 the swipe works again. The value is checked only
                    // when the scroll state changes.
                    int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                    swipe1.setEnabled(topRowVerticalPosition >= 0);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        lv1 = findViewById(R.id.lv1);
        swipe1=findViewById(R.id.swipe1);
    }

    public void BackNow(View view) {
        finish();
    }

    /**
     * Builds the video from the record's video_file value, the record itself and the image base
     * URL, then hands it to the player helper. A record without video_file throws JSONException,
     * which is caught, and nothing plays.
     */
    @Override
    public void onItemClick(int position) {
        try {
            JSONObject jsonObject1=l1.getJSONObject(position);
            com.jalrinix.video.editor.dto.SCPLFile videoFile= com.jalrinix.video.editor.other.Const.getFileFromJSON(jsonObject1.getString("video_file"),jsonObject1, Const.imgBaseUrl);
            com.jalrinix.video.editor.other.Const.loadVideo(this,videoFile,0,true, Const.imgBaseUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No action; the listener interface requires the method.
     */
    @Override
    public void onItemClick1(int position) {

    }

    @Override
    public void onItemClick2(int position) {

    }
}
