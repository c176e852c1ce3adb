/*
 * Resets a forgotten password through phone verification. initData fetches the phone prefix list
 * and preselects the 86 entry: the code view gets "+86" as its text and the entry's id as its tag.
 * Picking a country through ChooseCountryActivity with request code 10 overwrites both. The
 * auth-code button sends the phone number and the prefix text. After validation, commit posts the
 * phone, code, new password and prefix without "+" to /user/retrievePwd. On success it stores the
 * phone number and finishes.
 */
package com.torrarel.activity.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.activity.ChooseCountryActivity;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.bean.UserGetPhonePrefixList;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.AuthUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class FindPwdActivity extends BaseActivity {

	@Override
	public int getContentView() {
		return R.layout.activity_find_pwd;
	}

	@Override
	public void initData() {
		setTitle(getString(R.string.l6));
		Type type = new TypeToken<ResponseBaseResult<ArrayList<UserGetPhonePrefixList>>>() {
		}.getType();
		new CommonRequest(this).requestByMap("/user/getPhonePrefixList", null, new CommonRequest.RequestCallListener() {

			@Override
			public void response(boolean isSucceed, ResponseBaseResult responseResult) {
				if (isSucceed) {
					phonePrefixLists = (ArrayList<UserGetPhonePrefixList>) responseResult.getData();
					if(phonePrefixLists!=null && phonePrefixLists.size()>0){
						for (int i = 0; i < phonePrefixLists.size(); i++) {
							// Accepts the prefix with or without a leading "+", and the return
							// stops at the first match.
							if (phonePrefixLists.get(i).getPrefix().equals("86") || phonePrefixLists.get(i).getPrefix().equals("+86")){
								// Normalises to exactly one "+", so both "86" and "+86" display as
								// "+86".
								code.setText("+"+phonePrefixLists.get(i).getPrefix().replace("+", ""));
								// The view tag carries the prefix's id alongside its displayed
								// text.
								code.setTag(phonePrefixLists.get(i).getId());
								return;
							}
						}
					}
				}
			}
		}, type);
	}

	@Override
	public void findView() {
		country = findViewById(R.id.textView1);
		code = findViewById(R.id.textView2);
		getAuthCode = findViewById(R.id.getAuthCode);
		phone_edit = findViewById(R.id.phone_edit);
		authCode_edit = findViewById(R.id.authCode_edit);
		password1_edit = findViewById(R.id.password1_edit);
		password2_edit = findViewById(R.id.password2_edit);

		getAuthCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the raw phone text, the fixed argument "2" and the displayed prefix, still
				// including its "+".
				AuthUtil.sendAuth(FindPwdActivity.this, phone_edit.getText().toString(), "2",
						code.getText().toString());
				AuthUtil.btnAuthCode(FindPwdActivity.this, getAuthCode);
			}
		});

		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both validation failures show the same message l23: an empty phone, code or
				// password, or two passwords that differ.
				if (TextUtils.isEmpty(phone_edit.getText().toString())
						|| TextUtils.isEmpty(authCode_edit.getText().toString())
						|| TextUtils.isEmpty(password1_edit.getText().toString())) {
					Toast.makeText(getBaseContext(), getString(R.string.l23), Toast.LENGTH_LONG).show();
				} else if (!password1_edit.getText().toString().equals(password2_edit.getText().toString())) {
					Toast.makeText(getBaseContext(), getString(R.string.l23), Toast.LENGTH_LONG).show();
				} else {
					commit();
				}
			}
		});

		findViewById(R.id.chooseCountry).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindPwdActivity.this, ChooseCountryActivity.class);
				// Request code 10 is the one onActivityResult checks for.
				startActivityForResult(intent, 10);
			}
		});
	}

	private TextView country, code, getAuthCode;
	private EditText phone_edit, authCode_edit, password1_edit, password2_edit;

	private void commit() {
		Type type = new TypeToken<ResponseBaseResult>() {
		}.getType();
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("phone", phone_edit.getText().toString());
		hashMap.put("code", authCode_edit.getText().toString());
		hashMap.put("pwd", password1_edit.getText().toString());
		// The "+" is stripped before sending, so "+86" is sent as "86".
		hashMap.put("phonePrefix", code.getText().toString().replace("+", ""));
		new CommonRequest(this).requestByMap("/user/retrievePwd", hashMap, new CommonRequest.RequestCallListener() {

			@Override
			public void response(boolean isSucceed, ResponseBaseResult responseResult) {
				if (isSucceed) {
					// The phone number is saved only after the server confirms the reset.
					UserInfoPreUtils.getInstance(getBaseContext()).setPhoneNumber(phone_edit.getText().toString());
					finish();
				}
			}
		}, type);
	}

	private ArrayList<UserGetPhonePrefixList> phonePrefixLists;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10 && resultCode == RESULT_OK) {
			// A result with no intent leaves the current country and prefix unchanged.
			if(data==null) return;
			country.setText(data.getStringExtra("country"));
			code.setText(data.getStringExtra("code"));
			// The tag is replaced with the returned id string, matching what initData stored for
			// the default prefix.
			code.setTag(data.getStringExtra("id"));
		}
	}
}
