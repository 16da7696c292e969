/*
 * Shows a swipeable stack of user cards read from the Firebase user table, leaving out the
 * logged-in user and any id found in a comma-separated view history kept in shared preferences.
 * Each counted swipe adds the card's user to that history. A right swipe first spends a daily free
 * request unless the membership is current, then looks in the like table in both directions before
 * writing a pending like and sending a notification. ldata, parsed from shared preferences in
 * onCreateView, must be set before any of these callbacks run, since they all read the current
 * user's id or name from it. The user list is rebuilt by a one-shot read that runs on view
 * creation, pull-to-refresh, an empty stack and the first location set.
 */
package com.obvovan.vid_add.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.activities.MembershipActivity;
import com.obvovan.vid_add.adapters.CardsDataAdapter;
import com.obvovan.vid_add.dto.LikeDto;
import com.obvovan.vid_add.dto.PayDto;
import com.obvovan.vid_add.dto.UserDto1;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.services.BgProcess;
import com.obvovan.vid_add.swipe_dt.SwipeStack;
import com.obvovan.vid_add.swipe_dt.util.ClickHandle1;
import com.jalrinix.video.editor.dto.SCPLFile;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.ImageCaching;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also acts as the ClickHandle1 passed to SwipeStack.resetStack in addAdp; its ItemClick does
 * nothing here.
 */
public class Friends extends Fragment implements ClickHandle1 {
    private Activity activity;
    private View v;
    private ImageView imv;
    private TextView txt1;
    private SwipeRefreshLayout swipe1;
    private List<UserDto1> userList = new ArrayList<>();
    private SwipeStack swipe_card;
    private CardsDataAdapter mCardAdapter = null;
    /**
     * Logged-in user's JSON with "user_id", "name" and "image"; stays null until onCreateView
     * parses it, and if nothing is stored the parse fails, it stays null and every later getString
     * throws into the surrounding catch.
     */
    private JSONObject ldata = null;
    /**
     * The records object from the membership request; null until a successful response, and
     * checkCount reads its datetime field.
     */
    private JSONObject membership_dt;
    private ValueEventListener listner = null;
    /**
     * Handed to each new CardsDataAdapter, so a change here only reaches the cards when addAdp
     * runs again.
     */
    private Location my_location = null;

    public Friends() {
    }

    /**
     * When this constructor is not used, activity stays null and onCreateView fills it from
     * getActivity.
     */
    public Friends(Activity activity) {
        this.activity = activity;
    }

    private ValueEventListener listner1 = null;

    /**
     * Two-pass check before a like is written: pass 0 (rtype 0) reads the target's like node and
     * looks for any entry naming the current user, pass 1 reads the current user's node and looks
     * for any entry naming the target. Example: A swipes B; pass 0 reads like_tbl/B, finds nothing
     * with A, so pass 1 reads like_tbl/A, finds nothing with B, and likeUserNow stores the like
     * under like_tbl/B. A match in either pass ends the chain with no write and no message.
     */
    private void checkLikedOrNot(int rtype, boolean exe[], UserDto1 userDto1) {
        try {
            DatabaseReference mDatabase1 = FirebaseDatabase.getInstance().getReference().child(Const.like_tbl).child(rtype == 1 ? ldata.getString("user_id") : userDto1.getUserId());
            listner1 = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Removing the listener on the first callback turns addValueEventListener into
                    // a single read of the node.
                    mDatabase1.removeEventListener(this);
                    try {
                        // The one-element array is a shared flag so each pass acts at most once,
                        // even if a second callback reaches this listener before removal takes
                        // effect.
                        if (exe[0]) {
                            exe[0] = false;

                            if (dataSnapshot.getValue() != null) {
                                boolean flag = false;
                                for (DataSnapshot dt : dataSnapshot.getChildren()) {
                                    LikeDto likeDto = dt.getValue(LikeDto.class);
                                    if (rtype == 0) {
                                        if (likeDto.getUser_id1().equals(ldata.getString("user_id")) || likeDto.getUser_id2().equals(ldata.getString("user_id"))) {
                                            flag = true;
                                        }
                                    } else {
                                        if (likeDto.getUser_id1().equals(userDto1.getUserId()) || likeDto.getUser_id2().equals(userDto1.getUserId())) {
                                            flag = true;
                                        }
                                    }
                                }
                                if (!flag) {
                                    if (rtype == 0) {
                                        checkLikedOrNot(1, new boolean[]{true}, userDto1);
                                    } else {
                                        likeUserNow(userDto1);
                                    }
                                }
                            } else {
                                if (rtype == 0) {
                                    checkLikedOrNot(1, new boolean[]{true}, userDto1);
                                } else {
                                    likeUserNow(userDto1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    mDatabase1.removeEventListener(this);

                    // A failed or cancelled read is treated like finding no like, so the chain
                    // still moves to the next pass and can end in a write.
                    if (exe[0]) {
                        exe[0] = false;

                        if (rtype == 0) {
                            checkLikedOrNot(1, new boolean[]{true}, userDto1);
                        } else {
                            likeUserNow(userDto1);
                        }
                    }
                }
            };
            mDatabase1.addValueEventListener(listner1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a pending LikeDto with the sender as user_id1 and the target as user_id2 under
     * like_tbl/<target id>/<push key>, then notifies the target with the like's JSON in Base64.
     * The notification and the message follow the setValue call at once, without waiting for the
     * write to complete.
     */
    private void likeUserNow(UserDto1 userDto1) {
        try {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            DatabaseReference mDatabase1 = mDatabase.child(Const.like_tbl);
            LikeDto likeDto = new LikeDto();
            // The push key serves only as a unique like id; the record is written under the
            // target's node, not at the pushed location.
            likeDto.setLike_id(mDatabase1.push().getKey());
            likeDto.setDatetime(Const.getUtcTime());
            likeDto.setUser_id1(ldata.getString("user_id"));
            likeDto.setUser_id2(userDto1.getUserId());
            likeDto.setLike_status(Const.pending);

            mDatabase1.child(userDto1.getUserId()).child(likeDto.getLike_id()).setValue(likeDto);

            BgProcess.sendNotification(activity.getApplicationContext(), likeDto.getUser_id2(), Const.getBase64(new Gson().toJson(likeDto)), ldata.getString("name"), Const.getBase64(ldata.getString("name") + " has sent you chat request"), 3, "");
            Const.showMsg(activity, "Like Request Sent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Location getMy_location() {
        return my_location;
    }

    /**
     * Only the first non-null location is kept and triggers a reload so the rebuilt adapter gets
     * it; passing null leaves the field null, so a later call still counts as the first.
     */
    public void setMy_location(Location my_location) {
        if (this.my_location == null) {
            this.my_location = my_location;
            makeApiCall1();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) activity = getActivity();
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_friends, container, false);

        initUI();

        try {
            // Must run before setData, which reads name and image from ldata.
            ldata = new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setData();
        // Attaches an adapter over the current list at once, before the asynchronous user read
        // below has returned.
        addAdp();

        makeApiCall1();

        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeApiCall1();
            }
        });

        return v;
    }

    /**
     * Posts the current user id to the membership endpoint; on a true status the records object
     * replaces membership_dt, while a false status or an error leaves the previous value in place.
     */
    private void makeApiCall() {
        try {

            Map<String, String> params = new HashMap<>();
            params.put(PayDto.pur_user_id, ldata.getString("user_id"));


            ApiCall.makePost(activity, Const.baseUrl, Const.getUserMemUrl, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        System.out.println("stdf---------" + response);

                        JSONObject job = new JSONObject(response);

                        if (job.getBoolean(Const.status)) {

                            membership_dt = job.getJSONObject(Const.records);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Const.showMsg(activity, "Swipe right to send friend request");
        // Refetched on every resume, so a membership bought in MembershipActivity is picked up
        // once this fragment is shown again.
        makeApiCall();
    }

    /**
     * One-shot read of the whole user table that keeps the already swiped part of userList and
     * replaces the rest with fresh users, then rebuilds the adapter.
     */
    private void makeApiCall1() {
        try {

            DatabaseReference mDatabase1 = FirebaseDatabase.getInstance().getReference().child(Const.user_tbl);
            mDatabase1.addValueEventListener(listner = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The listener removes itself on first delivery, so later changes to the user
                    // table do not rebuild the stack.
                    mDatabase1.removeEventListener(this);
                    // Stops the pull-to-refresh spinner whether or not the read returned data.
                    if (swipe1 != null && swipe1.isRefreshing()) {
                        swipe1.setRefreshing(false);
                    }
                    if (dataSnapshot.getValue() != null) {
                        String view_his = new MySharedPref().getData(activity.getApplicationContext(), Const.view_his, "");
                        // the cards not swiped yet are read again; the swiped ones keep the places the stack's position counts
                        userList.subList(swipe_card == null ? 0 : swipe_card.getCurrentPosition(), userList.size()).clear();
                        // Example: 10 cards, current position 3; indices 3 to 9 are dropped and
                        // fresh users are appended from index 3, so the stack resumes at the first
                        // fresh card.
                        for (DataSnapshot dt : dataSnapshot.getChildren()) {
                            UserDto1 userDto = dt.getValue(UserDto1.class);
                            try {
                                // The id is matched with a substring search on the history string;
                                // a record whose id or user read throws is skipped alone by the
                                // inner catch, not the whole load.
                                if (!userDto.getUserId().equals(ldata.getString("user_id")) && !view_his.contains(userDto.getUserId())) {
                                    userList.add(userDto);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        addAdp();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On a cancelled read only the spinner is stopped; userList and the adapter
                    // keep their earlier state.
                    mDatabase1.removeEventListener(this);
                    if (swipe1 != null && swipe1.isRefreshing()) {
                        swipe1.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        try {
            txt1.setText(ldata.getString("name"));
            ImageCaching.loadImage(imv, activity, ldata.getString("image"), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each step has its own try, so a failed reset still lets the new adapter be set; the adapter
     * is built over the same userList instance that makeApiCall1 edits.
     */
    private void addAdp() {
        try {
            swipe_card.resetStack(activity, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mCardAdapter = new CardsDataAdapter(activity, userList, swipe_card, my_location);
            swipe_card.setAdapter(mCardAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        swipe_card = (SwipeStack) v.findViewById(R.id.swipe_card);
        imv = v.findViewById(R.id.imv);
        txt1 = v.findViewById(R.id.txt1);
        swipe1 = v.findViewById(R.id.swipe1);
        swipe_card.setActivity(activity);
        swipe_card.setListener(new SwipeStack.SwipeStackListener() {
            @Override
            public void onViewSwipedToLeft(int position) {
                try {
                    // Shows an ad when a nonzero position is a multiple of card_limit1; with a
                    // limit of 5 that is positions 5, 10, 15 and so on.
                    if (position != 0 && position % Const.card_limit1 == 0) {
                        Const.loadAd(activity, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A left swipe records the user in the view history so later loads skip them, with
                // no like sent.
                updateStack(userList.get(position));
            }

            @Override
            public void onViewSwipedToRight(int position) {
                try {
                    // When checkCount returns false the card leaves the stack but is not added to
                    // the history, so it can come back on the next load.
                    if (userList.get(position) != null && checkCount()) {
                        updateStack(userList.get(position));
                        checkLikedOrNot(0, new boolean[]{true}, userList.get(swipe_card.getCurrentPosition()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (position != 0 && position % Const.card_limit1 == 0) {
                        // Right swipes show a video ad fetched from the server, whereas left
                        // swipes use Const.loadAd.
                        loadOurAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStackEmpty() {
                // Users swiped so far are in the history, so the reload brings only ones not yet
                // seen, or an empty stack.
                Const.loadAd(activity, 0);
                makeApiCall1();
            }
        });
    }

    /**
     * Appends the user's id to the comma-separated history string in shared preferences, starting
     * the string without a leading comma when it is empty.
     */
    private void updateStack(UserDto1 userDto) {

        if (userDto != null) {
            try {
                String view_his = new MySharedPref().getData(activity.getApplicationContext(), Const.view_his, "");
                if (view_his.length() > 0) {
                    view_his += "," + userDto.getUserId();
                } else {
                    view_his = userDto.getUserId();
                }
                new MySharedPref().saveData(activity.getApplicationContext(), Const.view_his, view_his);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    @Override
    public void ItemClick(int position) {

    }

    /**
     * Returns true at once when Const.checkMem accepts the membership datetime; otherwise spends
     * one request from a counter stored under Const.like plus Const.getLocalTime1 of the current
     * UTC time, defaulting to card_limit when that key has no value yet. Example with a limit of
     * 10: the first right swipe reads 10 and saves 9; after ten swipes the saved value is 0, so
     * the eleventh shows the dialog and returns false.
     */
    private boolean checkCount() {
        try {
            if (membership_dt != null) {
                if (Const.checkMem(membership_dt.getString(PayDto.datetime))) {
                    return true;
                }
            }

            int rcount = Integer.parseInt(new MySharedPref().getData(activity.getApplicationContext(), Const.like + Const.getLocalTime1(Const.getUtcTime()), Const.card_limit + ""));

            if (rcount > 0) {
                rcount = rcount - 1;
                new MySharedPref().saveData(activity.getApplicationContext(), Const.like + Const.getLocalTime1(Const.getUtcTime()), rcount + "");
                return true;
            } else {
                new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                        .setTitle("Take Membership")
                        .setMessage("Your daily free requests has finished")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // OK opens the membership screen; Cancel only closes the dialog,
                                // and the swipe stays unliked either way.
                                activity.startActivity(new Intent(activity.getApplicationContext(), MembershipActivity.class));

                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).setIcon(android.R.drawable.ic_dialog_alert).show();
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was thrown above, so an error while checking counts as
        // allowed.
        return true;
    }

    /**
     * Requests one ad with empty parameters; only records whose ad_type is "video" are played,
     * other types are ignored and errors are only printed.
     */
    private void loadOurAd() {
        try {

            Map<String, String> params = new HashMap<>();


            ApiCall.makePost(activity, Const.baseUrl, Const.getOneAdUrl, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject job = new JSONObject(response);
                        if (job.getBoolean(Const.status)) {
                            JSONObject jdata = job.getJSONObject(Const.records);

                            if (jdata.getString("ad_type").equals("video")) {
                                // Builds the playable file from the record's video_file value and
                                // the whole record, resolved against the image base URL.
                                SCPLFile scplFile = com.jalrinix.video.editor.other.Const.getFileFromJSON(jdata.getString("video_file"), jdata, Const.imgBaseUrl);
                                Const.loadVideo(activity, scplFile, 1, false, Const.imgBaseUrl);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("res--------error--------" + error.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
