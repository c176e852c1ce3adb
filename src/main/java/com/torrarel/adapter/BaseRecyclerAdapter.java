/*
 * Generic RecyclerView adapter that keeps no list of its own. Item count, the layout id for each
 * view type, and binding are all asked of the Delegate each time, so whatever list the delegate
 * returns at that moment is the data. An optional item click listener is wired once per created
 * holder.
 */
package com.torrarel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用RecyclerView适配器，数据、布局和绑定由Delegate提供
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Delegate<T> delegate;
    private OnItemClickListener onItemClickListener;

    public interface Delegate<T> {
        List<T> getData();

        int getLayoutId(ViewGroup parent, int viewType);

        void bindView(RecyclerViewHolder holder, int position, T item);
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int pos);
    }

    public BaseRecyclerAdapter(Context context, Delegate<T> delegate) {
        this.delegate = delegate;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerViewHolder holder = new RecyclerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(delegate.getLayoutId(parent, viewType), parent, false));
        // The listener is wired once per holder, not per bind. getAdapterPosition is read at click
        // time, so the reported position follows inserts and removals. A listener set later still
        // applies, because the field is read on each click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        delegate.bindView(holder, position, delegate.getData().get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so onBindViewHolder never reads from it.
        return delegate.getData() == null ? 0 : delegate.getData().size();
    }
}
