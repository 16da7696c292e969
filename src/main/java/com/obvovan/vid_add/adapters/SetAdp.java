package com.obvovan.vid_add.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovan.vid_add.R;
import com.obvovan.vid_add.dto.MenuData;
import com.jalrinix.video.editor.interfaces.ItemClickListner;

import java.util.List;

/**
 * Settings rows. MenuData's second value is 0 for a section heading (bold, in the app colour) and 1
 * for an entry. Every row tap reports its position through ItemClickListner.onItemClick1;
 * the activity must implement ItemClickListner.
 */
public class SetAdp extends RecyclerView.Adapter<SetAdp.MyViewHolder> {
    private Activity activity;
    private List<MenuData> menus;
    private ItemClickListner listner;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt1;
        public RelativeLayout rl1;

        public MyViewHolder(View view) {
            super(view);
            txt1 = (TextView) view.findViewById(R.id.txt1);
            rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
        }
    }

    public SetAdp(Activity activity, List<MenuData> menus) {
        this.activity = activity;
        this.menus = menus;
        listner = (ItemClickListner) activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.set_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        MenuData data = menus.get(holder.getAdapterPosition());
        holder.txt1.setText(data.getTitle());
        boolean heading = data.getIcon() == 0;
        holder.txt1.setTypeface(null, heading ? Typeface.BOLD : Typeface.NORMAL);
        holder.txt1.setTextColor(heading ? ContextCompat.getColor(activity, R.color.app_color) : Color.BLACK);
        holder.rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listner.onItemClick1(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }
}
