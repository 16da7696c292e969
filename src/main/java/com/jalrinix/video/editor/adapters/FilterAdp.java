/*
 * Lists filter images from drawable resource ids in a RecyclerView, loads each one through Glide,
 * and reports taps to an ItemClickListner. The listener is the activity or the fragment, depending
 * on the constructor called. The cast throws at construction if that object does not implement the
 * interface. The list is held by reference, so a list changed or set through setL1 shows only
 * after a RecyclerView notify call.
 */
package com.jalrinix.video.editor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.interfaces.ItemClickListner;

import java.util.List;

public class FilterAdp extends RecyclerView.Adapter<FilterAdp.MyViewHolder> {
    private Activity activity;
    private List<Integer> imageIds;
    private ItemClickListner itemClickListner;

    public List<Integer> getL1() {
        return imageIds;
    }

    public void setL1(List<Integer> imageIds) {
        this.imageIds = imageIds;
    }

    public FilterAdp(Activity activity, List<Integer> imageIds) {
        this.imageIds = imageIds;
        this.activity = activity;
        itemClickListner = (ItemClickListner) activity;
    }

    public FilterAdp(Activity activity, Fragment fragment, List<Integer> imageIds) {
        this.imageIds = imageIds;
        this.activity = activity;
        itemClickListner = (ItemClickListner) fragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gif_item_lib, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {

            // Glide treats an Integer model as a resource id, so imageIds must hold drawable ids,
            // not indexes.
            Glide.with(activity).load(imageIds.get(position)).into(holder.imv);

            // The listener is attached inside the try, so if the load throws for this row, no new
            // click listener is set on it.
            holder.imv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This passes the position at tap time, which can differ from the bound
                    // position after the list changes.
                    itemClickListner.onItemClick(holder.getAdapterPosition());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return imageIds.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imv;

        public MyViewHolder(View view) {
            super(view);
            imv = view.findViewById(R.id.imv);
        }
    }
}
