/*
 * Shows a list of users from a JSON array, one name per row, with taps passed back by position
 * through ItemClickListner. When built with rtype 1, each row also gets a follow button. Its label
 * comes from a server check, and clicking it calls BgProcess.FollowNow. Both constructors parse
 * the signed-in user's stored JSON into ldata, which supplies the "from" id for the check and
 * identifies the user's own row.
 */
package com.obvovan.vid_add.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvovan.vid_add.R;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.services.BgProcess;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAdp extends RecyclerView.Adapter<UserAdp.MyViewHolder> {


    private JSONArray items;
    private Activity activity;
    private JSONObject ldata = null;
    /**
     * The fragment constructor leaves this at 0. Only 1 enables the follow button logic; any other
     * value leaves the button as the layout defines it.
     */
    private int rtype = 0;
    private ItemClickListner listner;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt1;
        public Button follow_bt;

        public RelativeLayout rl1;

        public MyViewHolder(View view) {
            super(view);

            txt1 = (TextView) view.findViewById(R.id.txt1);
            follow_bt = (Button) view.findViewById(R.id.follow_bt);

            rl1 = (RelativeLayout) view.findViewById(R.id.rl1);


        }
    }


    public UserAdp(Activity activity, Fragment fragment, JSONArray items) {
        this.items = items;
        this.activity = activity;
        // This cast is outside the try, so a fragment that does not implement ItemClickListner
        // throws ClassCastException here.
        listner = (ItemClickListner) fragment;
        try {

            // If parsing fails, ldata stays null. checkFollow then throws after setting the tag,
            // catches the exception, and sends no request.
            ldata = new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public UserAdp(Activity activity, JSONArray items, int rtype) {
        this.items = items;
        this.activity = activity;
        this.rtype = rtype;
        listner = (ItemClickListner) activity;
        try {

            ldata = new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {

        try {

            // Declared final so the follow click listener captures this row's object.
            final JSONObject jsonObject = items.getJSONObject(holder.getAdapterPosition());
            holder.txt1.setText(jsonObject.getString("name"));

            if (rtype == 1) {

                // The check only starts a request. The label arrives later through checkFollow's
                // callbacks, which may run after the click listener below is set.
                checkFollow(holder.follow_bt, jsonObject);

                holder.follow_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // After FollowNow is called, the label flips at once based on its
                            // current text, from follow to unfollow and back, without waiting for
                            // any reply.
                            BgProcess.FollowNow(activity.getApplicationContext(), jsonObject.getString("user_id"));

                            if (holder.follow_bt.getText().toString().equals(activity.getString(R.string.follow))) {
                                holder.follow_bt.setText(activity.getString(R.string.unfollow));

                            } else {
                                holder.follow_bt.setText(activity.getString(R.string.follow));
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


            }

            holder.rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read at click time, so it reflects moves made since binding.
                    listner.onItemClick(holder.getAdapterPosition());

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkFollow(final Button bt1, JSONObject jsonObject) {


        try {


            // The signed-in user's own row hides the button, which a recycled row view may have
            // shown for another user. If ldata is null, the exception is caught and nothing changes.
            // The tag names the user the row shows now, so a late reply for an earlier one is dropped.
            bt1.setTag(jsonObject.getString("user_id"));
            if (!ldata.getString("user_id").equals(jsonObject.getString("user_id"))) {

                bt1.setVisibility(View.VISIBLE);


                Map<String, String> map = new HashMap<String, String>();
                map.put("from", ldata.getString("user_id"));
                map.put("to", jsonObject.getString("user_id"));


                // The request is asynchronous. Its callbacks compare the captured "to" id with the
                // button's current tag before touching the label.
                ApiCall.makePost(activity, Const.baseUrl, Const.chkFollowUrl, map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Example: the row is bound to user A and then rebound to user B. A's
                        // reply finds tag B, which differs from A, so it returns without changing
                        // B's label.
                        if (!map.get("to").equals(bt1.getTag())) return;

                        try {
                            System.out.println("res--------ert--------" + response);

                            JSONObject jsonObject = new JSONObject(response);

                            // A true status shows the unfollow label and a false status shows
                            // follow; a reply that fails to parse falls back to follow.
                            if (jsonObject.getBoolean(Const.status)) {

                                bt1.setText(activity.getString(R.string.unfollow));
                            } else {

                                bt1.setText(activity.getString(R.string.follow));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            bt1.setText(activity.getString(R.string.follow));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request for the current user sets the follow label.
                        if (!map.get("to").equals(bt1.getTag())) return;
                        bt1.setText(activity.getString(R.string.follow));

                    }
                });


            } else {
                bt1.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The row count is the length of the JSON array.
        return items.length();
    }
}
