package com.dalteria.atam.utils.RecyclerViewUtils;

import android.content.Context;

/**
 * Draws the theme's android:listDivider between rows; orientation is
 * LinearLayoutManager.VERTICAL or HORIZONTAL.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
