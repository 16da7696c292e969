package com.obvovan.vid_add.dto;

/**
 * One row of a menu list. In the drawer menu (MenuAdp) icon is a drawable resource; in the
 * settings list (SetAdp) it is 0 for a section heading and 1 for an entry.
 */
public class MenuData {
    private String title;
    private int icon;

    public MenuData(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
