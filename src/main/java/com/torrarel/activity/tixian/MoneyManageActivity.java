/*
 * Shows the user's balance and a paged list of fund records, and opens TiXianActicity to start a
 * withdrawal. initData wires the button and asks /user/getMyFund for the balance, storing it in
 * two static fields that TiXianBankCardActivity reads later. It then sets up the XRecyclerView and
 * loads page 1 of /user/getRecordList. getData replaces lists on a refresh and extends it on a
 * load-more, and initAdapter builds the adapter once and afterwards only notifies it.
 */
package com.torrarel.activity.tixian;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.adapter.BaseRecyclerAdapter;
import com.torrarel.adapter.RecyclerViewHolder;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.bean.UserGetMyFundBean;
import com.torrarel.network.CommonRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoneyManageActivity extends BaseActivity {
	private Button tixian_btn;
	private TextView money_text;

	private XRecyclerView recyclerView;
	private BaseRecyclerAdapter baseRecyclerAdapter;
	/**
	 * Read through the adapter's delegate on every call, so a refresh that assigns a new list is
	 * still seen by the existing adapter.
	 */
	private ArrayList<UserGetMyFundBean.List> lists;
	private int pn = 1;
	/**
	 * Static so other screens can read the last fetched balance. It is set only when
	 * /user/getMyFund succeeds: for example, a balance of "12.50" gives 12.5 here and "12.50" in
	 * money_str.
	 */
	public static float money;
	public static String money_str;

	XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
		@Override
		public void onRefresh() {
			// Refresh restarts at page 1; load-more increments pn before requesting, so the pages
			// asked for are 2, 3, and so on. A failed load-more steps pn back, so the next one asks
			// for the same page.
			pn = 1;
			getData(false);
		}

		@Override
		public void onLoadMore() {
			pn++;
			getData(true);
		}
	};


	@Override
	public void initData() {
		tixian_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoneyManageActivity.this, TiXianActicity.class);
				startActivity(intent);
			}
		});
		setTitle(getString(R.string.h4));
		Type type = new TypeToken<ResponseBaseResult<UserGetMyFundBean>>() {
		}.getType();
		new CommonRequest(this).requestByMap("/user/getMyFund", null, new CommonRequest.RequestCallListener() {
			@Override
			public void response(boolean isSucceed, ResponseBaseResult responseResult) {
				if (isSucceed) {
					UserGetMyFundBean fundBean = (UserGetMyFundBean) responseResult.getData();
					money=Float.valueOf(fundBean.getBalance());
					money_str=fundBean.getBalance();
					money_text.setText("￥" + fundBean.getBalance());
				}
			}
		}, type);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setLoadingListener(loadingListener);
		recyclerView.setRefreshProgressStyle(3);
		recyclerView.setLoadingMoreProgressStyle(4);
		getData(false);
	}

	private void getData(final boolean isLoad) {
		Type type = new TypeToken<ResponseBaseResult<UserGetMyFundBean>>() {
		}.getType();
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("pn", "" + pn);
		new CommonRequest(this).requestByMap("/user/getRecordList", hashMap, new CommonRequest.RequestCallListener() {
			@Override
			public void response(boolean isSucceed, ResponseBaseResult responseResult) {
				// Any exception thrown while applying the response is printed and dropped inside
				// this callback.
				try {
					if (isSucceed) {
						// Load-more appends the page's records to the current list. A refresh
						// swaps in the returned list, replacing page 1 and everything loaded after
						// it.
						if (isLoad) {
							lists.addAll(((UserGetMyFundBean) responseResult.getData()).getList());
							recyclerView.loadMoreComplete();
						}else{
							lists=((UserGetMyFundBean) responseResult.getData()).getList();
							recyclerView.refreshComplete();

						}
						// Called after both refresh and load-more successes; failures skip it and
						// only stop the loading indicator.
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

	private void initAdapter() {
		// The first successful load creates the adapter and attaches it. Later loads only notify
		// it, because the delegate already returns the current lists.
		if (baseRecyclerAdapter == null) {
			baseRecyclerAdapter = new BaseRecyclerAdapter<UserGetMyFundBean.List>(this, new BaseRecyclerAdapter.Delegate<UserGetMyFundBean.List>() {

				@Override
				public List<UserGetMyFundBean.List> getData() {
					return lists;
				}

				@Override
				public int getLayoutId(ViewGroup parent, int viewType) {
					return R.layout.item_jilu;
				}

				@Override
				public void bindView(RecyclerViewHolder holder, int position, UserGetMyFundBean.List bean) {
					holder.itemView.setTag(position);
					holder.setText(R.id.title, bean.getTitle());
					holder.setText(R.id.money, bean.getAmount());
					holder.setText(R.id.time, bean.getCreate());
				}
			});
			recyclerView.setAdapter(baseRecyclerAdapter);
		} else {
			baseRecyclerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void findView() {
		tixian_btn = findViewById(R.id.tixian_btn);
		money_text = findViewById(R.id.money);
		recyclerView = findViewById(R.id.recyclerView);

	}

	@Override
	public int getContentView() {
		return R.layout.activity_money_manage;
	}

}
