/*
 * Shows the signed-in user's membership plans in a pull-to-refresh list and starts a payment for a
 * tapped plan. onCreate reads the stored login JSON into ldata, binds the views and fetches the
 * plans, and each swipe fetches them again. A successful fetch fills l1, and also mem_dt when the
 * response marks it, and then addAdp rebuilds the adapter from both. A plan tap reads l1 at that
 * position plus ldata to post a payment request, and a returned URL is opened in WebPageAc.
 */
package com.obvovan.vid_add.activities;

import android.app.Dialog;
import android.content.Intent;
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
import com.obvovan.vid_add.adapters.MemAdp;
import com.obvovan.vid_add.dto.MemDto;
import com.obvovan.vid_add.dto.PayDto;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembershipActivity extends AppCompatActivity implements ItemClickListner {

    private SwipeRefreshLayout swipe1;
    private RecyclerView lv1;
    private Dialog loader;
    /**
     * ldata holds the stored login JSON. l1 holds the plan records of the last successful fetch
     * and is empty until then. mem_dt is the user's current membership, null until a response with
     * status1 true supplies it.
     */
    private JSONObject ldata = null;
    private JSONArray l1 = new JSONArray();
    private JSONObject mem_dt = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberships);
        Const.loadAd(this,4);
        loader = Const.getLoader(this, getString(R.string.loading));
        // If the stored login JSON is missing or cannot be parsed, ldata stays null. Every later
        // request then stops at its first ldata read, inside that method's catch, and sends
        // nothing; the plan list's catch also closes its loader.
        try {
            String s = new MySharedPref().getData(getApplicationContext(), Const.ldata, "");
            ldata = new JSONObject(s);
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
     * Posts the user's id to the plan endpoint. The loader and the refresh spinner are cleared on
     * a reply, on a network error and on a thrown exception, so a swipe never leaves either one
     * showing. A reply whose status is false leaves l1, mem_dt and the list as they were.
     */
    private void makeApiCall() {
        try {
            loader.show();
            Map<String, String> stringStringMap = new HashMap<>();
            stringStringMap.put(PayDto.pur_user_id, ldata.getString("user_id"));
            String getMemUrl = Const.getMemUrl;
            ApiCall.makePost(this, Const.baseUrl, getMemUrl, stringStringMap, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    loader.dismiss();
                    swipe1.setRefreshing(false);
                    try {
                        System.out.println("stdf---------" + res);
                        JSONObject jsonObject = new JSONObject(res);
                        if (jsonObject.getBoolean(Const.status)) {
                            l1 = jsonObject.getJSONArray(Const.records);
                            // status1 is checked apart from status, because plans can arrive with
                            // no current membership. In that case mem_dt keeps whatever an earlier
                            // load put there, which is null on the first load.
                            if(jsonObject.getBoolean(Const.status1)){
                                mem_dt = jsonObject.getJSONObject(MemDto.user_mem);
                            }
                            addAdp();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println("res--------error--------" + volleyError.getMessage());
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
     * Builds a new adapter, layout manager and view pool on every call instead of updating the old
     * ones, so each fetch fully replaces what the list shows. The adapter gets l1 and mem_dt as
     * they stand when this runs.
     */
    private void addAdp() {
        try {
            if (swipe1.isRefreshing()) {
                swipe1.setRefreshing(false);
            }
            com.obvovan.vid_add.adapters.MemAdp memAdp = new com.obvovan.vid_add.adapters.MemAdp(this, l1,mem_dt);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            lv1.setLayoutManager(layoutManager);
            lv1.setItemAnimator(new DefaultItemAnimator());
            lv1.setNestedScrollingEnabled(false);
            lv1.setAdapter(memAdp);
            RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
            lv1.setRecycledViewPool(recycledViewPool);
            // The previous load's scroll listener is replaced, not kept alongside the new one.
            lv1.clearOnScrollListeners();
            lv1.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // This is the offset of the first attached row's top edge from the list's top,
                    // or 0 when no rows exist. For example, after scrolling so that row's top sits
                    // at -40 px, the value is -40 and pull-to-refresh turns off. Back at 0 it
                    // turns on again, so a downward drag mid-list scrolls instead of refreshing.
                    // The value is only recomputed when the scroll state changes.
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
        swipe1 = findViewById(R.id.swipe1);
    }
    public void BackNow(View view) {
        finish();
    }

    /**
     * Turns the tapped plan into a payment request. Amount, product info and plan id come from the
     * plan record; email, name, phone and customer id come from ldata. A status true reply carries
     * the payment page URL, which WebPageAc opens, and any other reply only closes the loader.
     */
    @Override
    public void onItemClick(int position) {
        try {
            loader.show();
            JSONObject jsonObject = l1.getJSONObject(position);
            Map<String, String> stringStringMap = new HashMap<>();
            stringStringMap.put(PayDto.amount, jsonObject.getString(MemDto.price_per_month));
            stringStringMap.put(PayDto.email, ldata.getString("email"));
            stringStringMap.put(PayDto.name, ldata.getString("name"));
            stringStringMap.put(PayDto.phone, ldata.getString("mobile"));
            stringStringMap.put(PayDto.productinfo, jsonObject.getString(MemDto.title));
            stringStringMap.put(PayDto.pay_mem_id, jsonObject.getString(MemDto.mem_id));
            stringStringMap.put(PayDto.customer_id, ldata.getString("user_id"));
            String makePaymentUrl = Const.makePaymentUrl;
            ApiCall.makePost(this, Const.baseUrl, makePaymentUrl, stringStringMap, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    loader.dismiss();
                    try {
                        System.out.println("stdf---------" + res);
                        JSONObject jsonObject = new JSONObject(res);
                        if (jsonObject.getBoolean(Const.status)) {
                            String url=jsonObject.getString(Const.url);
                            Intent in=new Intent(getApplicationContext(), WebPageAc.class);
                            in.putExtra(Const.url,url);
                            startActivity(in);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println("res--------error--------" + volleyError.getMessage());
                    loader.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No action for this event; the listener interface requires the method.
     */
    @Override
    public void onItemClick1(int position) {

    }

    @Override
    public void onItemClick2(int position) {

    }
}
