/*
 * Confirms a new withdrawal account with an SMS code, then moves on to the withdrawal screen. On
 * setup it sends a code to the stored phone number straight away and hands the resend button to
 * AuthUtil.btnAuthCode. commit posts the account details received from AddAccountActivity,
 * together with the typed code, to /user/addCard. On success, toTiXian reloads the user's accounts
 * from /user/getCard, so TiXianBankCardActivity receives a bean that includes the account just
 * added.
 */
package com.torrarel.activity.tixian;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.activity.MainActivity;
import com.torrarel.bean.GetCardBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.AuthUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

public class AuthCodeActivity extends BaseActivity {
	private TextView tishi;
	private EditText authCode_edit;
	private Button getAuthCode;
	private GetCardBean cardBean;

	@Override
	public void initData() {
		setTitle(getString(R.string.a53));
	}

	@Override
	public void findView() {
		tishi = findViewById(R.id.tishi);
		// The prompt ends with the phone number held in UserInfoPreUtils, which is the same number
		// the code is sent to below.
		tishi.setText("验证码已经发送到你的手机 "+UserInfoPreUtils.getInstance(getBaseContext()).getPhoneNumber());
		authCode_edit = findViewById(R.id.authCode_edit);
		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		getAuthCode = findViewById(R.id.getAuthCode);
		getAuthCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthUtil.sendAuth(AuthCodeActivity.this, UserInfoPreUtils.getInstance(getBaseContext()).getPhoneNumber(), "2", UserInfoPreUtils.getInstance(getBaseContext()).getUserPrefix());
				AuthUtil.btnAuthCode(AuthCodeActivity.this,getAuthCode);
			}
		});


		// A code is requested as soon as the screen is built, not only when the button is pressed;
		// pressing the button repeats the same two calls.
		AuthUtil.sendAuth(AuthCodeActivity.this, UserInfoPreUtils.getInstance(getBaseContext()).getPhoneNumber(), "2", UserInfoPreUtils.getInstance(getBaseContext()).getUserPrefix());
		AuthUtil.btnAuthCode(AuthCodeActivity.this,getAuthCode);


	}

	private void commit() {
		// An empty code stops here with a toast, and no request is made.
		if (TextUtils.isEmpty(authCode_edit.getText().toString())){
			Toast.makeText(getBaseContext(),getString(R.string.l20),Toast.LENGTH_SHORT).show();
		}else {
			HashMap<String,String>hashMap=new HashMap<>();
			// The default of 1 here differs from AddAccountActivity's default of 2. That screen
			// always puts "type", so this default is unused when the user comes from there.
			hashMap.put("type",""+getIntent().getIntExtra("type",1));
			hashMap.put("account",getIntent().getStringExtra("account"));
			hashMap.put("name",getIntent().getStringExtra("name"));
			hashMap.put("code",authCode_edit.getText().toString());
			hashMap.put("bank",getIntent().getStringExtra("bank"));

			Type type=new TypeToken<ResponseBaseResult>() {}.getType();
			new CommonRequest(this).requestByMap("/user/addCard", hashMap, new CommonRequest.RequestCallListener() {
				@Override
				public void response(boolean isSucceed, ResponseBaseResult responseResult) {
					if (isSucceed){
						toTiXian();
					}else {
						Toast.makeText(getBaseContext(),responseResult.getMsg(),Toast.LENGTH_SHORT).show();
					}
				}
			},type);
		}
	}

	/**
	 * If the request fails, the user is sent to MainActivity instead. On success the same type is
	 * passed on, so the withdrawal screen shows the kind of account just added.
	 */
	private void toTiXian(){
		Type type = new TypeToken<ResponseBaseResult<GetCardBean>>() {
		}.getType();
		new CommonRequest(this).requestByMap("/user/getCard", null, new CommonRequest.RequestCallListener() {
			@Override
			public void response(boolean isSucceed, ResponseBaseResult responseResult) {
				if (isSucceed) {
					cardBean = (GetCardBean) responseResult.getData();
					Intent intent=new Intent(AuthCodeActivity.this,TiXianBankCardActivity.class);
					intent.putExtra("type",getIntent().getIntExtra("type",1));
					intent.putExtra("bean",cardBean);
					startActivity(intent);

				} else {
					startActivity(new Intent(AuthCodeActivity.this,MainActivity.class));
				}
			}
		}, type);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_auth_code;
	}

}
