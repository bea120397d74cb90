package com.dalteria.atam.utils.adapters.NavigationDrawer;

import android.graphics.drawable.Drawable;

/**
 * One entry of the navigation drawer. The label is matched against string resources by
 * NavigationDrawerAdapter and may hold HTML; last draws a separator under the entry.
 */
public class NavDrawerItem {

    private String label;
    private Drawable icon;
    private boolean last;
    private boolean selected;

    public NavDrawerItem(String label, Drawable icon, boolean last) {
        this.label = label;
        this.icon = icon;
        this.last = last;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean getLast() {
        return last;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
