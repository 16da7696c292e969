/*
 * Callback for actions on an item chosen by position; add and sub also take a second int.
 */
package com.jalrinix.video.editor.interfaces;

public interface CartIntr {

    void addItem(int pos , int cur);

    void subItem(int pos ,int cur);

    void editItem(int pos);

    void delItem(int pos);
}
