/*
 * First step of changing the bound phone. It requests a verification code for the stored phone
 * number and, once a code has been typed, opens BindNewPhoneActivity2 with that number and code as
 * the extras "oldPhone" and "authCode". Here the code is only checked for being non-empty;
 * BindNewPhoneActivity2 sends it to the server with the new number.
 */
package com.torrarel.activity.set;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.android.utils.StringUtils;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.AuthUtil;

public class BindNewPhoneActivity1 extends BaseActivity {
	private TextView getAuthCode;
	private EditText phone_edit, authCode_edit;
	@Override
	public void initData() {
		setTitle("绑定新手机号");
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so coming back from the second step refills the field from
		// the stored number, which BindNewPhoneActivity2 updates after a successful bind. It
		// depends on findView having assigned phone_edit.
		phone_edit.setText(UserInfoPreUtils.getInstance(getBaseContext()).getPhoneNumber());
	}

	@Override
	public void findView() {
		getAuthCode = findViewById(R.id.getAuthCode);
		phone_edit = findViewById(R.id.phone_edit);
		authCode_edit = findViewById(R.id.authCode_edit);
		getAuthCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The prefix comes from the stored user info, unlike BindNewPhoneActivity2, which
				// uses the prefix shown on screen.
				AuthUtil.sendAuth(BindNewPhoneActivity1.this, phone_edit.getText().toString(), "2",
						UserInfoPreUtils.getInstance(getBaseContext()).getUserPrefix());
				AuthUtil.btnAuthCode(BindNewPhoneActivity1.this,getAuthCode);
			}
		});

		this.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isNullOrEmpty(authCode_edit.getText().toString())) {
					Toast.makeText(getBaseContext(), "验证码不能为空", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(BindNewPhoneActivity1.this, BindNewPhoneActivity2.class);
					intent.putExtra("oldPhone",phone_edit.getText().toString());
					intent.putExtra("authCode",authCode_edit.getText().toString());
					startActivity(intent);
					
				}
			}
		});
	}

	@Override
	public int getContentView() {
		return R.layout.activity_bind_phone1;
	}

}
