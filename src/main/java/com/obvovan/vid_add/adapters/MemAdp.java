/*
 * Shows membership plans from a JSONArray as mem_item rows with title, description, monthly price
 * and image, and marks the plan the user currently holds. The purchase in user_mem is matched
 * against each plan's mem_id, and Const.checkMem must accept its datetime before the check mark
 * shows. A row tap reports its adapter position to the ItemClickListner supplied at construction.
 */
package com.obvovan.vid_add.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovan.vid_add.R;
import com.obvovan.vid_add.dto.MemDto;
import com.obvovan.vid_add.dto.PayDto;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.other.CustomImageView;
import com.jalrinix.video.editor.other.ImageCaching;
import com.jalrinix.video.editor.other.MySharedPref;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemAdp extends RecyclerView.Adapter<MemAdp.MyViewHolder> {
    private JSONArray l1;
    private ItemClickListner listner;
    private Activity activity;
    /**
     * user_mem is the user's purchase record and may be null, in which case no plan is marked;
     * ldata is read from shared preferences at construction.
     */
    private JSONObject ldata=null,user_mem=null;
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView txt1,txt2,txt3;
        public CustomImageView imv;
        public ImageView right_icon;
        public RelativeLayout rl1;
        public MyViewHolder(View view)
        {
            super(view);
            txt1=(TextView)view.findViewById(R.id.txt1);
            txt2=(TextView)view.findViewById(R.id.txt2);
            txt3=(TextView)view.findViewById(R.id.txt3);
            imv=(CustomImageView) view.findViewById(R.id.imv);
            right_icon=(ImageView)view.findViewById(R.id.right_icon);
            rl1=(RelativeLayout)view.findViewById(R.id.rl1);
        }
    }

    /**
     * The fragment must implement ItemClickListner or the cast throws; the second constructor
     * needs the same of the activity.
     */
    public MemAdp(Activity activity, Fragment fragment, JSONArray l1,JSONObject user_mem)
    {
        this.l1=l1;
        this.activity=activity;
        this.user_mem=user_mem;
        this.listner=(ItemClickListner) fragment;
        try {
            this.ldata=new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MemAdp(Activity activity, JSONArray l1,JSONObject user_mem)
    {
        this.l1=l1;
        this.activity=activity;
        this.user_mem=user_mem;
        this.listner=(ItemClickListner) activity;
        try {
            this.ldata=new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MemAdp.MyViewHolder onCreateViewHolder(ViewGroup view, int p2)
    {
        View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.mem_item, view, false);
        return new MemAdp.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MemAdp.MyViewHolder holder, int pos)
    {
        try
        {
            JSONObject jsonObject= l1.getJSONObject(holder.getAdapterPosition());
            holder.txt3.setText(jsonObject.getString(MemDto.desc));
            holder.txt1.setText(jsonObject.getString(MemDto.title));
            // The price is shown as stored with a fixed suffix, so "199" becomes "199 Inr.".
            holder.txt2.setText((jsonObject.getString(MemDto.price_per_month))+" Inr.");
            // The check mark needs all three: a purchase record, its pur_mem_id equal to this
            // plan's mem_id, and Const.checkMem returning true for the purchase datetime.
            if(user_mem!=null && user_mem.getString(PayDto.pur_mem_id).equals(jsonObject.getString(MemDto.mem_id)) && Const.checkMem(user_mem.getString(PayDto.datetime)))
            {
                holder.right_icon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.right_icon.setVisibility(View.GONE);
            }
            // Image loading has its own catch, so a failure there still lets the click listener
            // below be set.
            try
            {
                ImageCaching.loadImageNorm(holder.imv,activity,jsonObject.getString(MemDto.mem_image), Const.imgBaseUrl);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            holder.rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1)
                {
                    // The position is read when the row is tapped, not when it was bound.
                    MemAdp.this.listner.onItemClick(holder.getAdapterPosition());
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    @Override
    public int getItemCount() {
        // Counts the JSONArray directly, so replacing or editing it needs a notify call from
        // outside.
        return l1.length();
    }
}
