/**
 * Stand-in for LabelsView (not served by any registry): a small working replacement, a wrapping row
 * of one bordered TextView per label. getLabels returns the labels last set.
 */
package com.donkingliang.labels;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LabelsView extends ViewGroup {
    private ArrayList<String> labels = new ArrayList<>();
    private final int gap = (int) (6 * getResources().getDisplayMetrics().density);

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Text colour, padding, corner radius and border are fixed here, and the constructor passes
     * the XML attributes only to ViewGroup, whereas the library reads its label styling from those
     * attributes.
     */
    public void setLabels(List<String> list) {
        labels = new ArrayList<>(list);
        removeAllViews();
        for (String label : labels) {
            TextView text = new TextView(getContext());
            text.setText(label);
            text.setTextColor(0xFF20B6B6);
            text.setPadding(2 * gap, gap / 2, 2 * gap, gap / 2);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(Math.max(1, gap / 6), 0xFF20B6B6);
            border.setCornerRadius(gap);
            text.setBackground(border);
            addView(text);
        }
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = flow(width - getPaddingLeft() - getPaddingRight(), false) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /** Lays the labels out left to right, wrapping to a new row when one does not fit; returns the height. */
    private int flow(int width, boolean place) {
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > width) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            if (place) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight;
    }
}
