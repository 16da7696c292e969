/*
 * Shows the logged-in user's followers or the accounts they follow, depending on an int extra, as
 * a vertical list that can be reloaded by pulling down. The user id is taken from the login JSON
 * stored in shared preferences under Const.ldata. makeApiCall posts that id to one of two
 * endpoints, and on a successful status addAdp rebuilds the adapter from the returned records. The
 * first load runs from onCreate, and later loads come from the swipe-refresh listener.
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
import com.obvovan.vid_add.adapters.UserAdp;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowScreen extends AppCompatActivity implements ItemClickListner {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipe1;

    private Dialog loader;
    /**
     * Parsed in onCreate from the stored login JSON; if that text does not parse, this stays null
     * and makeApiCall fails at ldata.getString inside its own try, so no request is sent.
     */
    private JSONObject ldata = null;
    private JSONArray records = new JSONArray();

    /**
     * 1 selects the following endpoint; any other value, including the default 0, selects the
     * followers endpoint.
     */
    private int rtype = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_screen);

        Const.loadAd(this, 4);

        loader = Const.getLoader(this, getString(R.string.loading));

        try {
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Requires the launching intent to carry extras; a missing Const.rtype key yields 0, which
        // means followers.
        rtype = getIntent().getExtras().getInt(Const.rtype);

        // Must run before makeApiCall and before the refresh listener is set, because both use
        // swipe1 and recyclerView.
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

    private void makeApiCall() {
        try {
            loader.show();
            Map<String, String> map = new HashMap<>();
            map.put("user_id", ldata.getString("user_id"));

            // For example, rtype 1 posts to Const.getFollowingUrl and rtype 2 to
            // Const.getFollowerUrl.
            String url = rtype==1?Const.getFollowingUrl:Const.getFollowerUrl;

            ApiCall.makePost(this, Const.baseUrl, url, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The loader and the pull-to-refresh spinner are cleared before parsing, so
                    // they also stop when the body is malformed or the status is false.
                    loader.dismiss();
                    swipe1.setRefreshing(false);
                    try {
                        System.out.println("stdf---------"+response);
                        JSONObject obj = new JSONObject(response);
                        // When the status is false, records keeps its previous contents and the
                        // list shown is left unchanged.
                        if (obj.getBoolean(Const.status)) {
                            records = obj.getJSONArray(Const.records);
                            addAdp();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("res--------error--------" + error.getMessage());
                    loader.dismiss();
                    swipe1.setRefreshing(false);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addAdp() {
        try {
            if (swipe1.isRefreshing()) {
                swipe1.setRefreshing(false);
            }

            // Each successful load builds a fresh adapter and layout manager over the whole
            // records array instead of updating the existing adapter.
            UserAdp adp = new UserAdp(this, records, rtype);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adp);
            recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Top of the first visible child: 0 when the list is at its top or empty,
                    // negative once it is scrolled, for example -40 after scrolling 40 pixels.
                    int topRowVerticalPosition =
                            (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                    0 : recyclerView.getChildAt(0).getTop();
                    // Pull-to-refresh is only possible while the list is at its top, so dragging
                    // down in a scrolled list moves the list rather than starting a reload.
                    swipe1.setEnabled(topRowVerticalPosition >= 0);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        recyclerView = findViewById(R.id.lv1);
        swipe1 = findViewById(R.id.swipe1);
    }

    /**
     * Bound as the click handler of a view in the layout; it closes the screen.
     */
    public void BackNow(View vv) {
        finish();
    }

    /**
     * The ItemClickListner callbacks have no effect on this screen.
     */
    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemClick1(int position) {

    }

    @Override
    public void onItemClick2(int position) {

    }
}
