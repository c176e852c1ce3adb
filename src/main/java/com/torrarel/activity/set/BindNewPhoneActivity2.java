/*
 * Second step of changing the bound phone. initData loads the phone prefix list and preselects the
 * 86 entry, and findView wires a code request for the new number and a submit button. commit posts
 * the old number and code from the intent extras, together with the new number, its code and the
 * prefix id, to /user/bindingPhone. A successful bind stores the new number locally and closes the
 * screen, so the first step shows it on resume.
 */
package com.torrarel.activity.set;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.bean.UserGetPhonePrefixList;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.AuthUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class BindNewPhoneActivity2 extends BaseActivity {
	private TextView country, code, getAuthCode;
	private EditText phone_edit, authCode_edit;
	/**
	 * Filled by the prefix request in initData and read nowhere else.
	 */
	private ArrayList<UserGetPhonePrefixList> phonePrefixLists;
	@Override
	public void initData() {
		setTitle("绑定新手机号");
		Type type = new TypeToken<ResponseBaseResult<ArrayList<UserGetPhonePrefixList>>>() {
		}.getType();
		new CommonRequest(this).requestByMap("/user/getPhonePrefixList", null, new CommonRequest.RequestCallListener() {
			@Override
			public void response(boolean success, ResponseBaseResult reponseResult) {
				if (success) {
					phonePrefixLists = (ArrayList<UserGetPhonePrefixList>) reponseResult.getData();
					if (phonePrefixLists != null && phonePrefixLists.size() > 0) {
						for (int i = 0; i < phonePrefixLists.size(); i++) {
							// The prefix is accepted with or without a leading plus. The first
							// match fills the country name, the prefix text and, as a tag, its id,
							// and then the loop stops. If no entry matches, the views keep their
							// layout values and no tag is set.
							if (phonePrefixLists.get(i).getPrefix().equals("86")||phonePrefixLists.get(i).getPrefix().equals("+86")) {
								country.setText(phonePrefixLists.get(i).getCh());
								code.setText(phonePrefixLists.get(i).getPrefix());
								// commit reads this tag; without it, code.getTag() + "" becomes
								// the string "null".
								code.setTag(phonePrefixLists.get(i).getId());
								break;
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
		getAuthCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthUtil.sendAuth(BindNewPhoneActivity2.this, phone_edit.getText().toString(), "2", code.getText().toString());
				AuthUtil.btnAuthCode(BindNewPhoneActivity2.this, getAuthCode);
			}
		});

		this.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked. The old number and code come from the first step's
				// extras and are not checked again here.
				if (!TextUtils.isEmpty(phone_edit.getText().toString()) && !TextUtils.isEmpty(authCode_edit.getText().toString())) {
					commit();
				} else {
					Toast.makeText(getBaseContext(), "请输入手机号和验证码", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void commit(){
		Type type = new TypeToken<ResponseBaseResult>() {
		}.getType();
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("yphone", getIntent().getStringExtra("oldPhone"));
		hashMap.put("ycode", getIntent().getStringExtra("authCode"));
		hashMap.put("ycode", getIntent().getStringExtra("authCode"));
		hashMap.put("phonePrefixId", code.getTag() + "");
		hashMap.put("phone", phone_edit.getText().toString());
		hashMap.put("code", authCode_edit.getText().toString());
		new CommonRequest(this).requestByMap("/user/bindingPhone", hashMap, new CommonRequest.RequestCallListener() {
			@Override
			public void response(boolean success, ResponseBaseResult reponseResult) {
				if (success) {
					// On failure nothing is shown and the screen stays open.
					UserInfoPreUtils.getInstance(getBaseContext()).setPhoneNumber(phone_edit.getText().toString());
					finish();
				}
			}
		}, type);
	}
	@Override
	public int getContentView() {
		return R.layout.activity_bind_phone2;
	}

}
