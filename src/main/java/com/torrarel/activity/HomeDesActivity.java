/*
 * Shows a two-column grid of items fetched page by page from the /home/more endpoint for the
 * exploreId in the launching intent, and tapping an item's image opens HouseWebActivity with that
 * item's id, detail URL, image and the screen title. getData sends the request, and its callback
 * either replaces the list (refresh) or appends to it (load more), then calls initAdapter.
 * initAdapter creates the adapter once and afterwards only notifies it. The page counter pn is
 * shared by the refresh listener, which resets it to 1, and load-more, which increments it before
 * the request and steps it back when the request fails.
 */
package com.torrarel.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torrarel.R;
import com.torrarel.activity.house.HouseWebActivity;
import com.torrarel.adapter.BaseRecyclerAdapter;
import com.torrarel.adapter.RecyclerViewHolder;
import com.torrarel.adapter.SpacesItemDecoration;
import com.torrarel.bean.HomeMoreBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;
import com.torrarel.utils.DensityUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class HomeDesActivity extends BaseActivity {
    /**
     * Backing list that the adapter delegate reads on every bind; a refresh swaps in a new list
     * object and load-more appends to the current one.
     */
    private ArrayList<HomeMoreBean> homeMoreBeen;
    /**
     * 1-based page number sent as "pn"; e.g. after two successful load-mores it is 3.
     */
    private int pn = 1;
    private XRecyclerView recyclerView;
    private BaseRecyclerAdapter baseRecyclerAdapter;
    //刷新加载更多监听
    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            // Reset before the request so a refresh always asks for the first page, and the result
            // replaces the list.
            pn = 1;
            getData(false);
        }
        @Override
        public void onLoadMore() {
            // Incremented before the request; the failure branch in getData decrements it so the
            // next attempt asks for the same page.
            pn++;
            getData(true);
        }
    };


    @Override
    public int getContentView() {
        return R.layout.activity_home_des;
    }

    @Override
    public void initData() {
        // The first fetch is made as a refresh (isLoad false), so its result becomes the whole
        // list.
        getData(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setLoadingListener(loadingListener);
        recyclerView.setRefreshProgressStyle(3);
        recyclerView.setLoadingMoreProgressStyle(4);
        // 10dp converted to pixels for the device density, used for both the horizontal and the
        // vertical gap.
        int space = DensityUtil.dip2px(getBaseContext(), 10);
        recyclerView.addItemDecoration(new SpacesItemDecoration(space, space));
        // The same intent title is forwarded to the detail screen when an item is tapped.
        setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    public void findView() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    private void initAdapter() {
        // Built only on the first successful response. Later responses just notify it, because the
        // delegate returns the current homeMoreBeen reference on each call, so a list replaced by
        // refresh is picked up without a new adapter.
        if (baseRecyclerAdapter == null) {
            baseRecyclerAdapter = new BaseRecyclerAdapter(this, new BaseRecyclerAdapter.Delegate() {
                @Override
                public List getData() {
                    return homeMoreBeen;
                }

                @Override
                public int getLayoutId(ViewGroup parent, int viewType) {
                    return R.layout.item_recyler_view;
                }

                @Override
                public void bindView(RecyclerViewHolder holder, final int position, Object item) {
                    holder.itemView.setTag(position);
                    final SimpleDraweeView imageView = holder.getView(R.id.image);
                    holder.setText(R.id.title, homeMoreBeen.get(position).getSubject());
                    imageView.setImageURI(homeMoreBeen.get(position).getImg());
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), HouseWebActivity.class);
                            // Extras for HouseWebActivity, all read from the item at the position
                            // captured when this view was bound.
                            intent.putExtra("articleId", homeMoreBeen.get(position).getId());
                            intent.putExtra("url", homeMoreBeen.get(position).getDetailUrl());
                            intent.putExtra("title", getIntent().getStringExtra("title"));
                            intent.putExtra("image", homeMoreBeen.get(position).getImg());
                            startActivity(intent);
                        }
                    });
                }
            });
            recyclerView.setAdapter(baseRecyclerAdapter);
        } else {
            baseRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private void getData(final boolean isLoad) {
        // Gson type token so CommonRequest parses data as a list of HomeMoreBean; the casts in the
        // callback rely on this.
        Type type = new TypeToken<ResponseBaseResult<ArrayList<HomeMoreBean>>>() {
        }.getType();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("exploreId", getIntent().getStringExtra("exploreId"));
        hashMap.put("pn", pn + "");
        CommonRequest commonRequest = new CommonRequest(this);
        commonRequest.requestByMap("/home/more", hashMap, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                try {
                    if (isSucceed) {
                        if (isLoad) {
                            homeMoreBeen.addAll((Collection<? extends HomeMoreBean>) responseResult.getData());
                            recyclerView.loadMoreComplete();
                        } else {
                            homeMoreBeen = (ArrayList<HomeMoreBean>) responseResult.getData();
                            recyclerView.refreshComplete();
                        }
                        initAdapter();
                    } else if (isLoad) {
                        pn--;
                        recyclerView.loadMoreComplete();
                    } else {
                        recyclerView.refreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, type);
    }
}
