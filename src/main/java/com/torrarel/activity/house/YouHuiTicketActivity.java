/*
 * Shows the user's coupons as a list. initData runs again on every onResume, so the list is
 * reloaded each time the activity returns to the foreground. Each load requests /user/getCoupon
 * with no parameters. A successful, non-empty reply replaces the beans field, and updateView then
 * builds a fresh adapter that reads that field. An empty or failed reply returns early and leaves
 * any list already shown in place.
 */
package com.torrarel.activity.house;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.adapter.BaseRecyclerAdapter;
import com.torrarel.adapter.RecyclerViewHolder;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.bean.YouhuiTicketBean;
import com.torrarel.network.CommonRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表
 */
public class YouHuiTicketActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter baseRecyclerAdapter;
    private ArrayList<YouhuiTicketBean> beans;
    @Override
    public int getContentView() {
        return R.layout.activity_youhui_ticket;
    }

    @Override
    public void findView() {
        recyclerView = findViewById(R.id.recyclerView);
    }
public void onResume(){
        super.onResume();
    // Reloads coupons every time the activity becomes visible again.
    initData();
}
    @Override
    public void initData() {
        setTitle("优惠券");
        // The TypeToken captures the generic type, so the response data is parsed as an ArrayList
        // of YouhuiTicketBean.
        Type type = new TypeToken<ResponseBaseResult<ArrayList<YouhuiTicketBean>>>() {
        }.getType();
        new CommonRequest(this).requestByMap("/user/getCoupon", null, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                if (isSucceed) {
                    beans = (ArrayList<YouhuiTicketBean>) responseResult.getData();
                    // An empty list returns without touching the view, so earlier coupons stay
                    // displayed.
                    if (beans == null || beans.size() <= 0) {
                        return;
                    }
                    updateView();
                }
            }


        }, type);

    }

    /**
     * 更新适配器
     */
    private void updateView() {
        // A new adapter is created on each load, and its getData returns the current beans field.
        baseRecyclerAdapter = new BaseRecyclerAdapter(this, new BaseRecyclerAdapter.Delegate() {
            @Override
            public List getData() {
                return beans;
            }

            @Override
            public int getLayoutId(ViewGroup parent, int viewType) {
                return R.layout.item_youhuiticket;
            }

            @Override
            public void bindView(RecyclerViewHolder holder, int position, Object item) {
                YouhuiTicketBean bean = (YouhuiTicketBean) item;
                holder.setText(R.id.des, bean.getDescribe());
                // The code is shown with the suffix "人", so a code of 3 displays as "3人".
                holder.setText(R.id.number, bean.getCode()+"人");
                SimpleDraweeView image = holder.getView(R.id.image);
                image.setImageURI(bean.getImg());
            }

        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(baseRecyclerAdapter);
    }
}
