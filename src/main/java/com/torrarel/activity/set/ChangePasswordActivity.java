/*
 * Changes the login password. The button checks the three fields in turn, stops at the first
 * problem with a toast, and then posts the old and new values to /user/updatePwd. The server's msg
 * is shown either way, and only success closes the screen.
 */
package com.torrarel.activity.set;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 *登入密码页面
 */
public class ChangePasswordActivity extends BaseActivity{


	@Override
	public void initData() {
		setTitle(getString(R.string.s12));
	}

	@Override
	public void findView() {

		final EditText oldPasswordEdit = findViewById(R.id.password1_edit);
		final EditText newPasswordEdit = findViewById(R.id.password2_edit);
		final EditText confirmPasswordEdit = findViewById(R.id.password3_edit);

		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order sets the message: old, new and confirm are each checked for emptiness
				// before the match test, so a blank confirm field is reported as empty rather than
				// as a mismatch.
				if (oldPasswordEdit.getText()==null||(oldPasswordEdit.getText().toString().equals(""))){
					Toast.makeText(ChangePasswordActivity.this,"旧密码不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				if (newPasswordEdit.getText()==null||(newPasswordEdit.getText().toString().equals(""))){
					Toast.makeText(ChangePasswordActivity.this,"新密码不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				if (confirmPasswordEdit.getText()==null||(confirmPasswordEdit.getText().toString().equals(""))){
					Toast.makeText(ChangePasswordActivity.this,"确认密码不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				// The comparison is exact, so "abc1" and "abc1 " differ and a trailing space gives
				// the mismatch message. Nothing compares the new password with the old one.
				if (!confirmPasswordEdit.getText().toString().equals(newPasswordEdit.getText().toString())){
					Toast.makeText(ChangePasswordActivity.this,"确认密码不一致",Toast.LENGTH_SHORT).show();
					return;
				}
				CommonRequest common = new CommonRequest(ChangePasswordActivity.this);
				HashMap<String,String> params = new HashMap<>();
				// These re-read the same views as oldPasswordEdit and newPasswordEdit.
				params.put("old", ((EditText)findViewById(R.id.password1_edit)).getText().toString());
				params.put("new", ((EditText)findViewById(R.id.password2_edit)).getText().toString());
				Type type = new TypeToken<ResponseBaseResult>() {
				}.getType();
				// The confirm value is not sent; it is used only by the local check above.
				common.requestByMap("/user/updatePwd", params, new CommonRequest.RequestCallListener() {
					@Override
					public void response(boolean success, ResponseBaseResult responseResult) {
						if (success){
							Toast.makeText(ChangePasswordActivity.this,responseResult.getMsg(),Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Toast.makeText(ChangePasswordActivity.this,responseResult.getMsg(),Toast.LENGTH_SHORT).show();
						}
					}
				}, type);

			}
		});

	}

	@Override
	public int getContentView() {
		return R.layout.changepassword;
	}
		

}
