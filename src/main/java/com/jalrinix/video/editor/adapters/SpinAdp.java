/*
 * Adapts a list of strings to a spinner or another AdapterView, showing one text row per item and
 * using the position as each item's id.
 */
package com.jalrinix.video.editor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrinix.video.editor.R;

import java.util.List;

public class SpinAdp extends BaseAdapter {

    private List<String> items;
    private LayoutInflater inflater;
    private Activity activity;

    public SpinAdp(Activity activity, List<String> data) {
        this.activity = activity;
        this.items = data;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored. BaseAdapter's default
        // getDropDownView calls this method, so dropdown rows use the same layout.
        View row = inflater.inflate(R.layout.spin_item_lib, parent, false);
        final TextView txt1 = row.findViewById(R.id.txt1);
        txt1.setText(items.get(position));
        return row;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an item's id changes when items before it are inserted or
        // removed.
        return i;
    }

}
