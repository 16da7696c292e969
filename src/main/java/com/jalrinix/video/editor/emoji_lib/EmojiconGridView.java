/*
 * Shows every entry of Emojicon.PEOPLE in a grid and reports taps through a single package-visible
 * listener field. The constructor installs an ArrayAdapter over that array, inflating emoji_item
 * for each cell. It also installs an item-click handler that maps the tapped position back into
 * the same array. EmojiconsPopup assigns the listener; until it does, taps do nothing.
 */
package com.jalrinix.video.editor.emoji_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.emoji_lib.emoji.Emojicon;

/**
 * The grid of Emojicon.PEOPLE; a tap hands the emoji to the listener that EmojiconsPopup sets.
 */
public class EmojiconGridView extends GridView {
    OnEmojiconClickedListener listener;

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    public EmojiconGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new ArrayAdapter<Emojicon>(context, R.layout.emoji_item, Emojicon.PEOPLE) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // With a layout resource and no field id, ArrayAdapter needs emoji_item's root to
                // be a TextView; the cast relies on that.
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Replaces the adapter's default toString text with the emoji string itself.
                view.setText(getItem(position).getEmoji());
                return view;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes PEOPLE directly, because the adapter shows that array in
                // its own order.
                if (listener != null)
                    listener.onEmojiconClicked(Emojicon.PEOPLE[position]);
            }
        });
    }
}
