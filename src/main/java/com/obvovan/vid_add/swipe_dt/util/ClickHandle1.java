/*
 * Callback that reports the clicked list position as an int.
 */
package com.obvovan.vid_add.swipe_dt.util;

public interface ClickHandle1 {
    void ItemClick(int position);
}
