/*
 * Fetches the stored user's transaction records from the server and lists them, with
 * pull-to-refresh sending the same request again. onCreate reads the saved login JSON into ldata,
 * finds the views, sends the first request and then attaches the refresh listener. makeApiCall
 * posts user_id to Const.getTranUrl. On a reply with status true, the records array replaces the
 * records field and addAdp builds a new TranAdp for the list. The loader dialog and the refresh
 * spinner are turned off in the response listener, in the error listener and in the catch of
 * makeApiCall.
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
import com.obvovan.vid_add.adapters.TranAdp;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Trans extends AppCompatActivity implements ItemClickListner {
    private SwipeRefreshLayout swipe1;
    private Dialog loader;
    private RecyclerView lv1;
    private JSONObject ldata=null;
    /**
     * Starts empty and is replaced only by a reply with status true, so a failed refresh keeps the
     * list already shown.
     */
    private JSONArray records=new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trans);
        Const.loadAd(this,4);
        loader= Const.getLoader(this,getString(R.string.loading));
        try{
            // ldata holds the login data saved at signup. If it is missing or not valid JSON,
            // ldata stays null and the exception from getString in makeApiCall is caught there, so
            // no request is sent and the loader is closed.
            ldata=new JSONObject(new MySharedPref().getData(getApplicationContext(),Const.ldata,""));
        }catch (Exception e){
            e.printStackTrace();
        }
        // initUI must come before makeApiCall and the refresh listener, because the request's
        // listeners and its catch use swipe1.
        initUI();
        makeApiCall();
        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try{
                    makeApiCall();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void makeApiCall(){
        try{
            // Also shown on pull-to-refresh, alongside the swipe spinner.
            loader.show();
            Map<String,String> dataa=new HashMap<>();
            // If ldata has no user_id this throws a JSONException, and the catch below closes the
            // loader and spinner without sending anything.
            dataa.put("user_id",ldata.getString("user_id"));

            ApiCall.makePost(this, Const.baseUrl, Const.getTranUrl,dataa, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    // The loader and the pull-to-refresh indicator are dismissed before parsing, so
                    // they close even when the response cannot be parsed or has status false.
                    loader.dismiss();
                    swipe1.setRefreshing(false);
                    try {
                        System.out.println("stdf---------"+res);
                        JSONObject ob=new JSONObject(res);
                        if(ob.getBoolean(Const.status)){
                            records=ob.getJSONArray(Const.records);
                            addAdp();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError vError) {
                    System.out.println("res--------error--------"+vError.getMessage());
                    loader.dismiss();
                    swipe1.setRefreshing(false);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
            loader.dismiss();
            swipe1.setRefreshing(false);
        }
    }

    private void addAdp() {
        try{
            if(swipe1.isRefreshing()){
                swipe1.setRefreshing(false);
            }

            // A new adapter, layout manager and view pool are set on each load, so the list is
            // rebuilt from the new records rather than updated in place.
            TranAdp adp=new TranAdp(this,records);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            lv1.setLayoutManager(mLayoutManager);
            lv1.setItemAnimator(new DefaultItemAnimator());
            lv1.setNestedScrollingEnabled(false);
            lv1.setAdapter(adp);
            lv1.setRecycledViewPool(new RecyclerView.RecycledViewPool());
            // The previous load's scroll listener is replaced, not kept alongside the new one.
            lv1.clearOnScrollListeners();
            lv1.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // This is the top edge of the first attached child, or 0 when there are no
                    // children. Refresh stays enabled only while it is at least 0. At the top it
                    // is 0, and after scrolling it goes negative, say -40, which disables
                    // pull-to-refresh until the list is back at the top. It is only re-checked
                    // when the scroll state changes.
                    int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                    swipe1.setEnabled(topRowVerticalPosition >= 0);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initUI() {
        lv1 = (RecyclerView) findViewById(R.id.lv1);
        swipe1 = (SwipeRefreshLayout) findViewById(R.id.swipe1);
    }

    public void BackNow(View view) {
        finish();
    }

    /**
     * All three click callbacks are empty, so tapping a record does nothing in this screen.
     */
    @Override
    public void onItemClick(int pos) {

    }

    @Override
    public void onItemClick1(int pos) {

    }

    @Override
    public void onItemClick2(int pos) {

    }
}
