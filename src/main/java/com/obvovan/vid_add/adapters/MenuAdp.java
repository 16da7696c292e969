/*
 * Inflates the layout named by the layout field for each row, then binds the title and, where the
 * row has an image view, the icon. A tap on rl1 forwards the row's current position to the hosting
 * activity. SetAdp reuses this binding and changes layout in its constructor, before any row view
 * is created.
 */
package com.obvovan.vid_add.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvovan.vid_add.R;
import com.obvovan.vid_add.dto.MenuData;
import com.jalrinix.video.editor.interfaces.ItemClickListner;

import java.util.List;

/**
 * Drawer menu rows: icon and title (SetAdp reuses it for the settings rows). A tap reports the row's position through
 * ItemClickListner.onItemClick1; the activity must implement ItemClickListner.
 */
public class MenuAdp extends RecyclerView.Adapter<MenuAdp.MyViewHolder> {
    protected List<MenuData> menus;
    private ItemClickListner listner;
    /**
     * Subclasses must set this before RecyclerView first calls onCreateViewHolder.
     */
    protected int layout = R.layout.menu_item;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt1;
        public ImageView imv;
        public RelativeLayout rl1;

        public MyViewHolder(View view) {
            super(view);
            txt1 = (TextView) view.findViewById(R.id.txt1);
            imv = (ImageView) view.findViewById(R.id.imv);
            rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
        }
    }

    public MenuAdp(Activity activity, List<MenuData> menus) {
        this.menus = menus;
        listner = (ItemClickListner) activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        // Reads the holder's adapter position rather than the index argument.
        MenuData data = menus.get(holder.getAdapterPosition());
        holder.txt1.setText(data.getTitle());
        // Rows whose layout has no imv view skip the icon.
        if (holder.imv != null) holder.imv.setImageResource(data.getIcon());
        holder.rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it follows rows that moved after binding.
                // It is RecyclerView.NO_POSITION (-1) for a row that was removed.
                listner.onItemClick1(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }
}
