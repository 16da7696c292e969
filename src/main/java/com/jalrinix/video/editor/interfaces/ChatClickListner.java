/*
 * Click callback with three variants, each receiving the item position and the clicked View.
 */
package com.jalrinix.video.editor.interfaces;

import android.view.View;

public interface ChatClickListner {
    public void onItemClick(int postion, View v);

    void onItemClick1(int position, View v);
    void onItemClick2(int position, View v);



}
