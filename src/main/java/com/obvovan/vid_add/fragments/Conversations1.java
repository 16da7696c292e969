/*
 * Shows the conversation list of the user stored in preferences and opens a chat screen when a row
 * is tapped. The stored user record is parsed into ldata, and its user id picks the database node
 * that loadData watches. Each change rebuilds l1 newest-first and hands it to the adapter, while
 * onItemClick reads the same list by position, so both must keep one order. The views must be
 * found and the adapter built before the first load, and onDestroyView detaches the live listener.
 */
package com.obvovan.vid_add.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.activities.ChatScreen;
import com.obvovan.vid_add.adapters.ConvAdp;
import com.obvovan.vid_add.dto.ConvDto;
import com.obvovan.vid_add.dto.UserDto;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Conversations1 extends Fragment implements ItemClickListner {

    private RecyclerView lv1;
    /**
     * Shared with convAdp through setL1 after each load, and onItemClick indexes into it, so it
     * must match the adapter's rows.
     */
    private List<ConvDto> l1 = new ArrayList<>();
    private ConvAdp convAdp = null;
    /**
     * Stays null if the stored text fails to parse. loadData's getString then fails inside its
     * try, so no listener is attached and the list stays empty.
     */
    private JSONObject ldata = null;
    private SwipeRefreshLayout swipe1;
    private View v;
    private Activity activity;
    /**
     * Set together with convListener, so convQuery is non-null whenever convListener is.
     */
    private Query convQuery;
    private ValueEventListener convListener;

    public Conversations1(){

    }
    public  Conversations1(Activity activity){
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_conv, container, false);
        // A fragment the system recreates comes through the no-arg constructor.
        if (activity == null) {
            activity = getActivity();
        }
        try {
            ldata = new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initUI();
        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared before any data arrives, because loadData returns at once
                // and the new listener's first callback brings the current data.
                swipe1.setRefreshing(false);
                loadData();

            }
        });

        // This must come before loadData, because onDataChange calls methods on convAdp and would
        // fail if it were still null.
        addAdp();
        loadData();
      return v;
    }


    private void loadData() {
        try {
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(Const.conv_tbl);
                System.out.println("test----------------");
            // orderByChild returns children in ascending datetime order. The listener runs again on
            // every change under this user's node; each call to loadData replaces the previous one,
            // and onDestroyView removes it.
            if (convListener != null) {
                convQuery.removeEventListener(convListener);
            }
            // getString throws if ldata has no user id key, and the outer catch then skips
            // attaching a listener.
            convQuery = ref.child(ldata.getString(UserDto.user_id)).orderByChild(Const.datetime);
            convListener = convQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    System.out.println("test-----2-----------");
                    // A null value means the user has no conversations left, so the list is emptied.
                    if(snapshot.getValue()!=null) {
                        try {
                            l1 = new ArrayList<>();
                            System.out.println("test-----3-----------");
                            for (DataSnapshot child : snapshot.getChildren()) {
                                // Each child is mapped to a ConvDto by property names. A child
                                // that fails to map throws, and the catch below skips this update
                                // of the adapter.
                                l1.add(child.getValue(ConvDto.class));
                            }
                            System.out.println("test----------------"+l1.size());
                            // newest conversations first
                            Collections.reverse(l1);
                            convAdp.setL1(l1);
                            convAdp.notifyDataSetChanged();
                            // A new pool discards the row views cached for reuse, so later rows
                            // are inflated fresh instead of recycled.
                            lv1.setRecycledViewPool(new RecyclerView.RecycledViewPool());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        l1 = new ArrayList<>();
                        convAdp.setL1(l1);
                        convAdp.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    System.out.println("test-----1-----------");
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
            l1 = new ArrayList<>();
            // Passes this fragment as the ItemClickListner, along with ldata, which is null if
            // parsing failed.
            convAdp = new ConvAdp(activity, this, l1, ldata);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            lv1.setLayoutManager(layoutManager);
            lv1.setItemAnimator(new DefaultItemAnimator());
            lv1.setNestedScrollingEnabled(false);
            lv1.setRecycledViewPool(new RecyclerView.RecycledViewPool());
            lv1.setAdapter(convAdp);
            lv1.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // pull-to-refresh is only enabled while the list is scrolled to the top
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    try {
                        // getTop of the first visible row is 0 when the list rests at the top and
                        // negative once it scrolls up, so for example -40 disables refresh. An
                        // empty list counts as 0 and keeps refresh enabled.
                        int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                        swipe1.setEnabled(topRowVerticalPosition >= 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        // Setting convListener to null marks that nothing is attached any more.
        if (convListener != null) {
            convQuery.removeEventListener(convListener);
            convListener = null;
        }
        // Recycling the rows removes the listeners their binds added.
        lv1.setAdapter(null);
        super.onDestroyView();
    }

    private void initUI() {
        lv1 = v.findViewById(R.id.lv1);
        swipe1 = v.findViewById(R.id.swipe1);
    }

    @Override
    public void onItemClick1(int position) {

    }

    @Override
    public void onItemClick(int position) {
        // position indexes l1, which holds the reversed order given to the adapter, and the chat
        // opens for that conversation's getTo() user id.
        Intent intent = new Intent(activity.getApplicationContext(), ChatScreen.class);
        intent.putExtra(Const.userId, l1.get(position).getTo());
        startActivity(intent);
    }

    @Override
    public void onItemClick2(int position) {

    }

}
