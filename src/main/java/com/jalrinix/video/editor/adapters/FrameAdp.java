/*
 * Shows a strip of Bitmaps in a RecyclerView, one per row, and forwards each tap with the tapped
 * row's position to an ItemClickListner. The activity or the fragment supplies that listener. The
 * adapter reads the caller's list directly, so changes to it, or a new list set through setL1,
 * appear only after a RecyclerView notify call.
 */
package com.jalrinix.video.editor.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.interfaces.ItemClickListner;

import java.util.List;

public class FrameAdp extends RecyclerView.Adapter<FrameAdp.MyViewHolder> {
    private Activity activity;
    private List<Bitmap> frames;
    private ItemClickListner listner;

    public List<Bitmap> getL1() {
        return frames;
    }

    public void setL1(List<Bitmap> frames) {
        this.frames = frames;
    }

    public FrameAdp(Activity activity, List<Bitmap> frames) {
        this.frames = frames;

        this.activity = activity;
        // An activity that does not implement ItemClickListner fails here, when the adapter is
        // built.
        listner = (ItemClickListner) activity;
    }

    public FrameAdp(Activity activity, Fragment fragment, List<Bitmap> frames) {
        this.frames = frames;

        this.activity = activity;
        listner = (ItemClickListner) fragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frame_item_lib, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            // This indexes by the holder's adapter position. If that is NO_POSITION (-1), get
            // throws, the error is only logged, and the row keeps its old image.
            Bitmap bitmap = frames.get(holder.getAdapterPosition());
            holder.imv.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // It is registered after the try, so every bind sets a listener whether or not the bitmap
        // was set.
        holder.imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listner.onItemClick(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imv;

        public MyViewHolder(View view) {
            super(view);
            imv = view.findViewById(R.id.imv);
        }
    }
}
