/*
 * Single no-argument callback that asks the implementer to refresh.
 */
package com.jalrinix.video.editor.interfaces;

public interface FragListner {
    public void refresh();
}
