/*
 * Signs a user in with a phone number and password. At setup it asks the server for the phone
 * prefix list and preselects the 86 entry in the prefix label. The country chooser can later
 * overwrite that label. On login it checks both fields and posts account, password and prefix. On
 * success it copies the returned id, IM token, name and avatar, plus the entered phone and prefix,
 * into UserInfoPreUtils, starts the IM login and closes. A language button flips the saved
 * language and restarts the app from MainActivity.
 */
package com.torrarel.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.activity.ChooseCountryActivity;
import com.torrarel.activity.MainActivity;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.bean.UserGetPhonePrefixList;
import com.torrarel.control.IMControl;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：登录
 * 
 */
public class PhoneLoginActivity extends BaseActivity
{
	private EditText phone_edit;// 手机号文本框
	private EditText password_edit;// 密码
	private TextView country;
	private TextView code;
	/**
	 * Filled only when the prefix request succeeds; null until then.
	 */
	private ArrayList<UserGetPhonePrefixList> phonePrefixLists;

	@Override
	public void initData()
	{
		// The caller may pass its own title in the "title" extra; otherwise the default login
		// title is used.
		setTitle(getIntent().getStringExtra("title") == null ? getString(R.string.Login) : getIntent().getStringExtra("title"));
		// 初始化国家码
		Type type = new TypeToken<ResponseBaseResult<ArrayList<UserGetPhonePrefixList>>>()
		{
		}.getType();
		// The request is asynchronous, so the prefix label shows what the layout gives it until
		// the reply arrives. The label must already be bound by findView when the reply runs.
		new CommonRequest(PhoneLoginActivity.this).requestByMap("/user/getPhonePrefixList", null, new CommonRequest.RequestCallListener()
		{
			@Override
			public void response(boolean isSucceed, ResponseBaseResult responseResult)
			{

				if (isSucceed)
				{
					phonePrefixLists = (ArrayList<UserGetPhonePrefixList>) responseResult.getData();
					if (phonePrefixLists != null && phonePrefixLists.size() > 0)
					{
						for (int i = 0; i < phonePrefixLists.size(); i++)
						{
							// The first entry whose prefix is 86, with or without a leading plus,
							// becomes the default, and its id is kept as the label's tag. If no
							// entry matches, the label is left unchanged.
							if (phonePrefixLists.get(i).getPrefix().equals("86") || phonePrefixLists.get(i).getPrefix().equals("+86"))
							{
								code.setText("+" + phonePrefixLists.get(i).getPrefix());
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
	public void findView()
	{
		phone_edit = findViewById(R.id.phone_edit);
		password_edit = findViewById(R.id.password_edit);
		country = findViewById(R.id.textView1);
		code = findViewById(R.id.textView2);
		findViewById(R.id.switch_language).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Any saved language other than "en" becomes "en", and "en" becomes "zh".
				if (UserInfoPreUtils.getInstance(getBaseContext()).getLanguage().equals("en"))
					UserInfoPreUtils.getInstance(getBaseContext()).setLanguage("zh");
				else
					UserInfoPreUtils.getInstance(getBaseContext()).setLanguage("en");
				Intent i = new Intent(PhoneLoginActivity.this, MainActivity.class);
				// The new MainActivity starts in a fresh task with the old task cleared. The
				// current process is then killed, so nothing of this screen survives the switch.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		// 选择国家
		findViewById(R.id.chooseCountry).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Request code 10 is the one matched in onActivityResult.
				startActivityForResult(new Intent(PhoneLoginActivity.this, ChooseCountryActivity.class), 10);
			}
		});
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(PhoneLoginActivity.this, RegisterActivity.class));
				// Register and find-password both close this screen instead of stacking on top of
				// it.
				PhoneLoginActivity.this.finish();
			}
		});
		findViewById(R.id.textView4).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(PhoneLoginActivity.this, FindPwdActivity.class));
				PhoneLoginActivity.this.finish();

			}
		});
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				commit();
			}
		});
	}

	private void commit()
	{
		// Only the first empty field is reported, and nothing is sent until both fields are
		// filled.
		if (TextUtils.isEmpty(phone_edit.getText().toString()))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.l16), Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(password_edit.getText().toString()))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.l21), Toast.LENGTH_SHORT).show();
		}
		else
		{
			CommonRequest request = new CommonRequest(getBaseContext());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("account", phone_edit.getText().toString());
			map.put("password", password_edit.getText().toString());
			// The server gets the prefix without its plus sign, e.g. "+86" is sent as "86".
			map.put("phonePrefix", code.getText().toString().replace("+", ""));
			Type type = new TypeToken<ResponseBaseResult<JsonObject>>()
			{
			}.getType();
			request.requestByMap("/user/login", map, new CommonRequest.RequestCallListener()
			{

				@Override
				public void response(boolean isSucceed, ResponseBaseResult responseResult)
				{
					try
					{
						if (isSucceed)
						{
							// The data is parsed as a Gson JsonObject, and concatenating it to a
							// string gives its JSON text, which org.json then reads again. A
							// missing id, imToken, avatar or name key throws JSONException, which
							// is only printed, so the screen stays open and nothing is stored.
							JSONObject jsonObject = new JSONObject("" + responseResult.getData());
							String userId = jsonObject.get("id").toString();
							String imToken = jsonObject.get("imToken").toString();
							String avatar = jsonObject.get("avatar").toString();
							String name = jsonObject.get("name").toString();
							// 将用户信息保存到sp中
							UserInfoPreUtils.getInstance(getBaseContext()).setUserId(userId);
							UserInfoPreUtils.getInstance(getBaseContext()).setIMToken(imToken);
							UserInfoPreUtils.getInstance(getBaseContext()).setName(name);
							UserInfoPreUtils.getInstance(getBaseContext()).setAvatar(avatar);
							// The prefix is stored as shown, with its plus sign, unlike the value
							// sent to the server.
							UserInfoPreUtils.getInstance(getBaseContext()).setUserPrefix(code.getText().toString());
							UserInfoPreUtils.getInstance(getBaseContext()).setPhoneNumber(phone_edit.getText().toString());
							// 登录IM
							IMControl.loginIM(getBaseContext(), getApplicationInfo());
							LogUtils.i("userId: " + userId);
							// Closing returns to whatever screen opened this one.
							finish();
						}
						else
						{
							Toast.makeText(getApplicationContext(), responseResult.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}, type);
		}
	}

	@Override
	public int getContentView()
	{
		return R.layout.activity_phone_login;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves both labels as they were. Only the text of the prefix
		// label changes here; its tag keeps the id from the prefix list.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null)
		{
			country.setText(data.getStringExtra("country"));
			code.setText(data.getStringExtra("code"));
		}
	}
}
