/*
 * Three click callbacks that each receive only an int position, with no View.
 */
package com.jalrinix.video.editor.interfaces;

public interface ItemClickListner {
    void onItemClick(int postion);

    void onItemClick1(int position);
    void onItemClick2(int position);



}
