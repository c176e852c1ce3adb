/*
 * Lets the user pick a country dialling prefix and returns the choice to the calling activity as a
 * result. The list comes from the launching intent or, when that is empty, from a server request.
 * Tapping a row records its index, and both that and the close button end in finish. The
 * overridden finish builds the result intent with country, code and id extras from the recorded
 * row, or fixed defaults when there is no list.
 */
package com.torrarel.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.adapter.BaseRecyclerAdapter;
import com.torrarel.adapter.RecyclerViewHolder;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.bean.UserGetPhonePrefixList;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择国家区域代码
 */

public class ChooseCountryActivity extends BaseActivity {

    private ImageView close;
    private RecyclerView recyclerView;
    //适配器
    private BaseRecyclerAdapter baseRecyclerAdapter;
    /**
     * Filled either from the intent extra or from the network response; finish reads it to build
     * the result.
     */
    private ArrayList<UserGetPhonePrefixList> phonePrefixLists;
    /**
     * Starts at 0, so closing without a pick returns the first entry when the list is not empty.
     */
    private int position;

    @Override
    public int getContentView() {
        return R.layout.activity_choose_country;
    }

    @Override
    public void initData() {
        // The list comes from the "data" extra and is shown at once. A network fetch happens only
        // when that extra is absent or empty.
        phonePrefixLists = (ArrayList<UserGetPhonePrefixList>) getIntent().getSerializableExtra("data");
        if (phonePrefixLists == null || phonePrefixLists.size() == 0) {
            Type mType = new TypeToken<ResponseBaseResult<ArrayList<UserGetPhonePrefixList>>>() {
            }.getType();
            CommonRequest commonRequest = new CommonRequest(this);
            // The prefix list endpoint is called with no parameters.
            commonRequest.requestByMap("/user/getPhonePrefixList", null, new CommonRequest.RequestCallListener() {
                @Override
                public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                    phonePrefixLists = (ArrayList<UserGetPhonePrefixList>) responseResult.getData();
                    setAdapter(phonePrefixLists);
                }
            }, mType);
        } else {
            setAdapter(phonePrefixLists);
        }
    }

    /**
     * Builds an adapter over the given list and attaches it to the RecyclerView. It also sets up
     * the row click that records the selection and closes the screen.
     */
    private void setAdapter(final ArrayList<UserGetPhonePrefixList> phonePrefixLists) {
        // 初始化适配器，这里只是简单的显示数据
        baseRecyclerAdapter = new BaseRecyclerAdapter<>(getBaseContext(), new BaseRecyclerAdapter.Delegate() {
            @Override
            public List getData() {
                return phonePrefixLists;
            }

            @Override
            public int getLayoutId(ViewGroup parent, int viewType) {
                return R.layout.alpha_item;
            }

            @Override
            public void bindView(RecyclerViewHolder holder, final int position, Object item) {
                UserGetPhonePrefixList bean = (UserGetPhonePrefixList) item;
                // The Chinese name is shown only when the stored language is exactly "zh"; any
                // other language shows the English name.
                if (UserInfoPreUtils.getInstance(getApplicationContext()).getLanguage().equals("zh")) {
                    holder.setText(R.id.alphaitem_tv_content, bean.getCh());
                } else {
                    holder.setText(R.id.alphaitem_tv_content, bean.getEn());
                }
                // The prefix is shown with a leading plus, so "86" is displayed as "+86".
                holder.setText(R.id.countryCode, "+" + bean.getPrefix());
            }
        });
        //设置布局模式
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        //设置适配器
        recyclerView.setAdapter(baseRecyclerAdapter);
        baseRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // Only the index is saved here; the matching entry is read in finish.
                position = pos;
                finish();
            }
        });
    }

    @Override
    public void findView() {
        close = findViewById(R.id.close);
        recyclerView = findViewById(R.id.recyclerView);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Every way out of this screen calls finish, so a result is set on each path. With a non-empty
     * list, each field falls back separately: a missing prefix still yields "+86", while the
     * abbreviation and id keep their own values.
     */
    @Override
    public void finish() {
        Intent mIntent = new Intent();
        if (phonePrefixLists == null || phonePrefixLists.isEmpty()) {
            mIntent.putExtra("country","CN");
            mIntent.putExtra("code","+86");
            mIntent.putExtra("id","1510889226465034");
        }else {
            mIntent.putExtra("country", phonePrefixLists.get(position).getAbbreviate() != null ? phonePrefixLists.get(position).getAbbreviate() : "CN");
            mIntent.putExtra("code", "+" + (phonePrefixLists.get(position).getPrefix() != null ? phonePrefixLists.get(position).getPrefix() : "86"));
            mIntent.putExtra("id", phonePrefixLists.get(position).getId() != null ? phonePrefixLists.get(position).getId() : "1510889226465034");
        }
        // 设置结果，并进行传送
        setResult(RESULT_OK, mIntent);
        super.finish();
    }
}
