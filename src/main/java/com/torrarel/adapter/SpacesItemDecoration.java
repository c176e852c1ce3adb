/*
 * Each item gets half of each gap on every side, so two neighbours together make one full gap. For
 * example, horizontal 20 gives 10 + 10 between items but only 10 at the list edges. Integer
 * division drops an odd remainder: 15 gives 7 per side, so 14 between items.
 */
package com.torrarel.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 条目间距：左右各一半横向间距，上下各一半纵向间距
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontal;
    private int vertical;

    public SpacesItemDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2);
    }
}
