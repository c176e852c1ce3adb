/*
 * Withdrawal start screen offering a bank card row and an Alipay row. initData fetches the user's
 * saved accounts from /user/getCard in the background. Each row's click opens
 * TiXianBankCardActivity with that bean when an account of that kind is on file, or
 * AddAccountActivity to add one. It passes type 1 for the bank card and 2 for Alipay.
 */
package com.torrarel.activity.tixian;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.bean.GetCardBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;

import java.lang.reflect.Type;

public class TiXianActicity extends BaseActivity {
	/**
	 * Stays null until /user/getCard succeeds; a failed request leaves it null.
	 */
	private GetCardBean cardBean;

	@Override
	public void initData() {
		Type type=new TypeToken<ResponseBaseResult<GetCardBean>>() {}.getType();
		new CommonRequest(this).requestByMap("/user/getCard", null, new CommonRequest.RequestCallListener() {
			@Override
			public void response(boolean isSucceed, ResponseBaseResult responseResult) {
				if (isSucceed){
					cardBean= (GetCardBean) responseResult.getData();
				}
			}
		},type);
		setTitle(getString(R.string.a34));
	}

	@Override
	public void findView() {
		findViewById(R.id.bankcard_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null bean, whether from a click before the response arrives or after a failed
				// fetch, is treated the same as having no bank card and leads to the add screen.
				if (cardBean!=null){
					if (cardBean.getBankCard()!=null&&!TextUtils.isEmpty(cardBean.getBankCard().getAccount())){
						Intent intent=new Intent(TiXianActicity.this,TiXianBankCardActivity.class);
						intent.putExtra("type",1);
						intent.putExtra("bean",cardBean);
						startActivity(intent);
					}else {
						Intent intent=new Intent(TiXianActicity.this,AddAccountActivity.class);
						intent.putExtra("type",1);
						startActivity(intent);
					}
				}else {
					Intent intent=new Intent(TiXianActicity.this,AddAccountActivity.class);
					intent.putExtra("type",1);
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.alipay_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cardBean!=null){
					// An Alipay entry only counts when it exists and its account text is
					// non-empty; an empty account string also routes to AddAccountActivity.
					if (cardBean.getAlipay()!=null&&!TextUtils.isEmpty(cardBean.getAlipay().getAccount())){
						Intent intent=new Intent(TiXianActicity.this,TiXianBankCardActivity.class);
						intent.putExtra("type",2);
						intent.putExtra("bean",cardBean);
						startActivity(intent);
					}else {
						Intent intent=new Intent(TiXianActicity.this,AddAccountActivity.class);
						intent.putExtra("type",2);
						startActivity(intent);
					}
				}else {
					Intent intent=new Intent(TiXianActicity.this,AddAccountActivity.class);
					intent.putExtra("type",2);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public int getContentView() {
		return R.layout.activity_tixian;
	}

}
