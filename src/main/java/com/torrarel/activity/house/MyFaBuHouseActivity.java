/*
 * Shows the houses the current user has released and lets them start a new release. Each resume
 * asks "/house/getMyHouseRelease" for page 1, then shows either the list or an empty-state panel.
 * On start, the user's detail decides whether the add_fouse button is shown. Both release buttons
 * open WeexActicity with "release.js", but only fabu_house also reports release state "1". onStart
 * runs before onResume, so the user-detail request goes out before the list request, though their
 * callbacks may arrive in either order.
 */
package com.torrarel.activity.house;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.RentingApplication;
import com.torrarel.activity.BaseActivity;
import com.torrarel.activity.WeexActicity;
import com.torrarel.adapter.BaseRecyclerAdapter;
import com.torrarel.adapter.RecyclerViewHolder;
import com.torrarel.bean.GetMyHouseList;
import com.torrarel.bean.GetMyHouseReleaseBean;
import com.torrarel.bean.GetUserDetailBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.control.MyFabuControl;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFaBuHouseActivity extends BaseActivity {

    /**
     * Its item rows are built by MyFabuControl.bindView through the adapter made in updateView.
     */
    private RecyclerView recyclerView;

    private RelativeLayout recyclerView_rl;

    private LinearLayout fabu_house_ll;

    private BaseRecyclerAdapter baseRecyclerAdapter;

    /**
     * Replaced by each successful list response and read by the adapter delegate's getData.
     */
    private ArrayList<GetMyHouseReleaseBean> beans;

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume means coming back from the release screen, or from a finished
        // payment, reloads the list.
        initData();
    }

    @Override
    public void initData() {
        setTitle(getString(R.string.h2));
        Type type = new TypeToken<ResponseBaseResult<GetMyHouseList>>() {
        }.getType();
        String requestUrl = "/house/getMyHouseRelease";
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("pn", "1");
        new CommonRequest(this).requestByMap(requestUrl, requestData, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                // On a failed request neither the list nor the empty panel changes visibility, so
                // the previous state stays on screen.
                if (isSucceed) {
                    beans = ((GetMyHouseList) responseResult.getData()).getList();
                    // A null or empty list gives the same result: the empty-state panel is shown
                    // and the list container is hidden.
                    if (beans != null && beans.size() > 0) {
                        updateView();
                    } else {
                        fabu_house_ll.setVisibility(View.VISIBLE);
                        recyclerView_rl.setVisibility(View.GONE);
                    }
                }
            }
        }, type);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getNumber();
    }

    @Override
    public void findView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView_rl = findViewById(R.id.recyclerView_rl);
        fabu_house_ll = findViewById(R.id.fabu_house_ll);
        findViewById(R.id.fabu_house).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RentingApplication.context, WeexActicity.class);
                intent.putExtra("LoadFile", "release.js");
                intent.putExtra("title", getString(R.string.update_data));
                intent.putExtra("online", "fabuhouse");
                // The intent is started from the application context rather than an Activity, and
                // Android needs FLAG_ACTIVITY_NEW_TASK for that.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RentingApplication.context.startActivity(intent);

                Type type = new TypeToken<ResponseBaseResult>() {
                }.getType();
                String requestUrl = "/user/houseReleaseState";
                HashMap<String, String> requestData = new HashMap<>();
                requestData.put("userId", UserInfoPreUtils.getInstance(MyFaBuHouseActivity.this).getUsetId());
                requestData.put("state", "1");
                // The release-state report is sent without waiting for its answer, and its result
                // is ignored; the screen is already opening by then.
                new CommonRequest(MyFaBuHouseActivity.this).requestByMap(requestUrl, requestData, new CommonRequest.RequestCallListener() {
                    @Override
                    public void response(boolean isSucceed, ResponseBaseResult responseResult) {

                    }
                }, type);
            }
        });
        findViewById(R.id.add_fouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RentingApplication.context, WeexActicity.class);
                intent.putExtra("LoadFile", "release.js");
                intent.putExtra("title", getString(R.string.update_data));
                intent.putExtra("online", "fabuhouse");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RentingApplication.context.startActivity(intent);
            }
        });
        // This is only a first guess taken from the launching intent. getNumber later sets
        // visibility again from the server, so an extra of 3 followed by a server count of 1 shows
        // the button again.
        if (getIntent().getIntExtra("number", 0) > 1) {
            findViewById(R.id.add_fouse).setVisibility(View.GONE);
        }

    }

    /**
     * Builds a fresh adapter and layout manager on every successful load. The delegate returns the
     * beans field itself, so the rows reflect whatever list was last assigned.
     */
    private void updateView() {
        fabu_house_ll.setVisibility(View.GONE);
        recyclerView_rl.setVisibility(View.VISIBLE);
        baseRecyclerAdapter = new BaseRecyclerAdapter<GetMyHouseReleaseBean>(MyFaBuHouseActivity.this, new BaseRecyclerAdapter.Delegate<GetMyHouseReleaseBean>() {


            @Override
            public List<GetMyHouseReleaseBean> getData() {
                return beans;
            }

            @Override
            public int getLayoutId(ViewGroup parent, int viewType) {
                return R.layout.item_my_fabu;
            }

            @Override
            public void bindView(RecyclerViewHolder holder, int position, GetMyHouseReleaseBean bean) {
                MyFabuControl.bindView(MyFaBuHouseActivity.this, holder, position, bean);
            }

        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(baseRecyclerAdapter);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_fabu_house;
    }

    /**
     * Sends no request parameters. Only a non-null user detail changes the add_fouse button.
     */
    private void getNumber() {
        Type type = new TypeToken<ResponseBaseResult<GetUserDetailBean>>() {
        }.getType();
        new CommonRequest(this).requestByMap("/user/getUserDetail", null, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                if (isSucceed) {
                    GetUserDetailBean detailBean = (GetUserDetailBean) responseResult.getData();
                    if (detailBean != null) {
                        // The threshold is strictly greater than one: a count of 2 hides the
                        // button, while 1 or 0 shows it.
                        if (detailBean.getMyReleaseNotComplete() > 1) {
                            findViewById(R.id.add_fouse).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.add_fouse).setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        }, type);
    }

}
