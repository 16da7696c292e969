/*
 * Lists coin transactions, one row for each JSON object in items, showing the amount, the time and
 * a label for how the coins were earned. Row taps are passed back by position through
 * ItemClickListner, which the fragment or activity given to the constructor implements. Both
 * constructors also parse the signed-in user's stored JSON into ldata. checkFollow uses ldata to
 * ask the server whether that user follows another, and sets a button label from the reply.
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
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranAdp extends RecyclerView.Adapter<TranAdp.MyViewHolder> {


    private JSONArray items;
    private Activity activity;
    private JSONObject ldata = null;
    private ItemClickListner listner;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt1, txt2, txt3;

        public RelativeLayout rl1;

        public MyViewHolder(View view) {
            super(view);

            txt1 = (TextView) view.findViewById(R.id.txt1);
            txt2 = (TextView) view.findViewById(R.id.txt2);
            txt3 = (TextView) view.findViewById(R.id.txt3);

            rl1 = (RelativeLayout) view.findViewById(R.id.rl1);


        }
    }

    public TranAdp(Activity activity, Fragment fragment, JSONArray items) {
        this.items = items;
        this.activity = activity;
        // This cast runs outside the try, so a fragment that does not implement ItemClickListner
        // makes the constructor throw ClassCastException.
        listner = (ItemClickListner) fragment;

        try {

            // If the stored value is not a JSON object, parsing throws, the exception is printed,
            // and ldata stays null.
            ldata = new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public TranAdp(Activity activity, JSONArray items) {
        this.items = items;
        this.activity = activity;

        // Same rule as above: here the activity itself must implement ItemClickListner.
        listner = (ItemClickListner) activity;
        try {

            ldata = new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tran_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {

        try {

            // Every field is read as a string. A missing key throws, and the catch leaves the rest
            // of the row unbound. For example, tpoints "50" is shown as "50 Coins".
            JSONObject jsonObject = items.getJSONObject(holder.getAdapterPosition());
            holder.txt2.setText(jsonObject.getString("tpoints") + " Coins");
            holder.txt3.setText(jsonObject.getString("tran_dtatetime"));

            // tad_type is parsed from a string, and codes 0 to 5 choose the label. Any other
            // number keeps txt1's previous text. A non-numeric value throws, so the click listener
            // below is not set.
            int adType=Integer.parseInt(jsonObject.getString("tad_type"));
            switch (adType){

                case 0:
                    holder.txt1.setText(activity.getString(R.string.intestrial));
                    break;
                case 1:
                    holder.txt1.setText(activity.getString(R.string.rew_vid));
                    break;
                case 2:
                    holder.txt1.setText(activity.getString(R.string.native_ad));
                    break;
                case 3:
                    holder.txt1.setText(activity.getString(R.string.daily_reward));
                    break;
                case 4:
                    holder.txt1.setText(activity.getString(R.string.ref_reward));
                    break;
                case 5:
                    holder.txt1.setText(activity.getString(R.string.watch_video_reward));

                    break;
            }



            holder.rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read when the row is clicked, not when it was bound, so it
                    // follows any moves made since binding.
                    listner.onItemClick(holder.getAdapterPosition());

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes a request only when the two user ids differ; otherwise the button is left untouched.
     * The reply sets the label asynchronously: a true status shows unfollow, while a false status,
     * an unparseable reply or a network error shows follow.
     */
    private void checkFollow(final Button bt1, JSONObject jsonObject) {


        try {


            if (!ldata.getString("user_id").equals(jsonObject.getString("user_id"))) {

                bt1.setVisibility(View.VISIBLE);


                Map<String, String> map = new HashMap<String, String>();
                map.put("from", ldata.getString("user_id"));
                map.put("to", jsonObject.getString("user_id"));


                ApiCall.makePost(activity, Const.baseUrl, Const.chkFollowUrl, map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            System.out.println("res--------ert--------" + response);

                            JSONObject jsonObject = new JSONObject(response);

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
                        bt1.setText(activity.getString(R.string.follow));

                    }
                });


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
