/*
 * Lists the signed-in user's pending like requests from Firebase Realtime Database and opens
 * ChatScreen when a row is tapped. onCreateView reads stored login data, binds the views and
 * builds the adapter with an empty list. It then calls loadData, which listens on
 * like_tbl/<user_id> and hands each rebuilt, reversed list to the adapter. A pull-to-refresh
 * registers that listener again, and swiping is enabled only while the list is scrolled to its
 * top.
 */
package com.obvovan.vid_add.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.activities.ChatScreen;
import com.obvovan.vid_add.adapters.ReqAdp;
import com.obvovan.vid_add.dto.LikeDto;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Requests1 extends Fragment implements ItemClickListner {
    private RecyclerView listView;
    private View rootView;
    private Activity activity;
    private EditText et1;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Both lists are rebuilt together from each snapshot with the same entries, and each is
     * replaced with a new list rather than cleared.
     */
    private List<LikeDto> shownLikes = new ArrayList<>(), allLikes = new ArrayList<>();
    private ReqAdp reqAdp = null;
    private JSONObject ldata = null;
    private DatabaseReference likeRef = null;
    /**
     * Kept so the same listener can be detached on refresh and in onDestroyView.
     */
    private ValueEventListener likeListener = null;

    public Requests1(Activity activity) {
        this.activity = activity;
    }

    public Requests1() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An activity passed to the constructor is kept; only a fragment made through the empty
        // constructor takes its host here.
        if (activity == null) activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_reqs, container, false);

        try {
            // ldata stays null when the stored text is not valid JSON; loadData then throws on the
            // user_id lookup and registers no listener.
            ldata = new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        initUI();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; the data then arrives through the re-registered
                // listener.
                swipeRefresh.setRefreshing(false);
                loadData();
            }
        });
        // addAdp must come before loadData, because the listener's callbacks call reqAdp.
        addAdp();
        loadData();

        return rootView;
    }

    private void loadData() {
        try {
            // addValueEventListener fires with the current data and again on every later change,
            // and each time both lists are rebuilt from scratch. A refresh replaces the listener,
            // and onDestroyView removes it.
            if (likeListener != null) likeRef.removeEventListener(likeListener);
            likeRef = FirebaseDatabase.getInstance().getReference().child(Const.like_tbl).child(ldata.getString("user_id"));
            likeListener = likeRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A missing node yields an empty list rather than keeping the old one.
                    if (snapshot.getValue() != null) {
                        try {
                            shownLikes = new ArrayList<>();
                            allLikes = new ArrayList<>();
                            for (DataSnapshot dataSnapshot1 : snapshot.getChildren()) {
                                // Only entries whose like_status equals Const.pending are kept. An
                                // entry that fails to map or has no status is skipped.
                                try {
                                    LikeDto model = dataSnapshot1.getValue(LikeDto.class);
                                    if (model.getLike_status().equals(Const.pending)) {
                                        shownLikes.add(model);
                                        allLikes.add(model);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reversed so that the child read last from the snapshot is listed
                            // first.
                            Collections.reverse(allLikes);
                            Collections.reverse(shownLikes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        shownLikes = new ArrayList<>();
                        allLikes = new ArrayList<>();
                    }
                    reqAdp.setL1(shownLikes);
                    reqAdp.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A cancelled listener, for example one denied read access, leaves the screen
                    // with an empty list.
                    shownLikes = new ArrayList<>();
                    allLikes = new ArrayList<>();
                    reqAdp.setL1(shownLikes);
                    reqAdp.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addAdp() {
        try {
            // The adapter starts on a fresh empty list together with ldata, and loadData fills it
            // later.
            shownLikes = new ArrayList<>();
            if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
            reqAdp = new ReqAdp(activity, this, shownLikes, ldata);
            LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            listView.setLayoutManager(llm);
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.setNestedScrollingEnabled(false);
            listView.setAdapter(reqAdp);

            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    try {

                        // Pull-to-refresh is enabled only while the first attached child's top is
                        // at or below the list top, so a downward drag in the middle of the list
                        // scrolls instead of refreshing.
                        View v = recyclerView == null ? null : recyclerView.getChildAt(0);
                        int topOffset = recyclerView == null ? 0 : recyclerView.getChildCount() == 0 ? 0 : (v == null ? 0 : v.getTop());
                        swipeRefresh.setEnabled(topOffset >= 0 ? true : false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        if (likeListener != null) likeRef.removeEventListener(likeListener);
        // the rows drop their user listeners as they are recycled
        listView.setAdapter(null);
        super.onDestroyView();
    }

    private void initUI() {
        listView = rootView.findViewById(R.id.lv1);
        swipeRefresh = rootView.findViewById(R.id.swipe1);
        et1 = rootView.findViewById(R.id.et1);
    }


    @Override
    public void onItemClick(int position) {
        // Opens ChatScreen without extras, whichever row was tapped.
        Intent chat = new Intent(activity.getApplicationContext(), ChatScreen.class);
        startActivity(chat);
    }

    @Override
    public void onItemClick1(int position) {

    }

    @Override
    public void onItemClick2(int position) {

    }

}
