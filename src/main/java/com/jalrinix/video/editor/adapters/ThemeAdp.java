/*
 * Shows theme images from drawable resource ids in a RecyclerView and reports taps through
 * onItemClick1 of an ItemClickListner. That listener is the activity or the fragment, depending on
 * the constructor. Using onItemClick1 keeps theme taps apart from the onItemClick calls that the
 * file, filter and frame adapters make on the same interface. A list set through setL1 shows after
 * a notify call.
 */
package com.jalrinix.video.editor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.interfaces.ItemClickListner;

import java.util.List;

public class ThemeAdp extends RecyclerView.Adapter<ThemeAdp.MyViewHolder> {
    private Activity activity;

    private List<Integer> themeIds;
    private ItemClickListner itemClickListner;

    public List<Integer> getL1() {
        return themeIds;
    }

    public void setL1(List<Integer> themeIds) {
        this.themeIds = themeIds;
    }

    public ThemeAdp(Activity activity, List<Integer> themeIds) {
        this.themeIds = themeIds;

        this.activity = activity;
        // The cast throws at construction if the activity does not implement ItemClickListner.
        itemClickListner = (ItemClickListner) activity;
    }

    public ThemeAdp(Activity activity, Fragment fragment, List<Integer> themeIds) {
        this.themeIds = themeIds;

        this.activity = activity;
        itemClickListner = (ItemClickListner) fragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.theme_item_lib, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            // The drawable is set straight from the resource id, without Glide.
            holder.imv.setImageResource(themeIds.get(position));

            holder.imv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when tapped, so it can be NO_POSITION (-1) for a row
                    // being removed.
                    itemClickListner.onItemClick1(holder.getAdapterPosition());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return themeIds.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imv;

        public MyViewHolder(View view) {
            super(view);
            imv = view.findViewById(R.id.imv);
        }
    }
}
