/**
 * Stand-in for XRecyclerView (not served by any registry): a small working replacement. A pull down
 * while the list is at its top calls onRefresh; scrolling down to the end, or an upward drag while the
 * list can't scroll further down (a short list), calls onLoadMore. Each is called once until
 * refreshComplete / loadMoreComplete. No header or footer views are added.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XRecyclerView extends RecyclerView {
    private LoadingListener listener;
    private boolean refreshing, loading;
    private float downY;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    // Progress styles only change the library's animation: nothing to draw here.
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void refreshComplete() {
        refreshing = false;
        loading = false;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP && !refreshing && !canScrollVertically(-1)
                && e.getY() - downY > 60 * getResources().getDisplayMetrics().density) {
            refreshing = true;
            listener.onRefresh();
        } else if (e.getAction() == MotionEvent.ACTION_UP && !loading && !refreshing && !canScrollVertically(1)
                && downY - e.getY() > 60 * getResources().getDisplayMetrics().density) {
            loading = true;
            listener.onLoadMore();
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0 && !loading && !refreshing && !canScrollVertically(1)) {
            loading = true;
            listener.onLoadMore();
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
