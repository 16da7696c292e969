package com.obvovan.vid_add.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import com.obvovan.vid_add.R;
import com.obvovan.vid_add.dto.MenuData;

import java.util.List;

/**
 * Settings rows. MenuData's second value is 0 for a section heading (bold, in the app colour) and 1
 * for an entry. Every row tap reports its position through ItemClickListner.onItemClick1;
 * the activity must implement ItemClickListner.
 */
public class SetAdp extends MenuAdp {
    private Activity activity;

    public SetAdp(Activity activity, List<MenuData> menus) {
        super(activity, menus);
        this.activity = activity;
        layout = R.layout.set_item;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        super.onBindViewHolder(holder, i);
        boolean heading = menus.get(holder.getAdapterPosition()).getIcon() == 0;
        holder.txt1.setTypeface(null, heading ? Typeface.BOLD : Typeface.NORMAL);
        holder.txt1.setTextColor(heading ? ContextCompat.getColor(activity, R.color.app_color) : Color.BLACK);
    }
}
