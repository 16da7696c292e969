/*
 * Single callback taking an int position, with the same method name as in the other listeners.
 */
package com.jalrinix.video.editor.interfaces;

public interface NavListner {
    public void onItemClick1(int position);

}
