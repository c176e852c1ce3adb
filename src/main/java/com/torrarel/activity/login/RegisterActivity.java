/*
 * Registers a new account, either plainly or with profile data handed in through intent extras. It
 * loads the phone prefix list to preset the 86 prefix, lets the user pick another country, and
 * sends a verification code through AuthUtil. Submitting checks the fields in order and posts
 * them, with the prefix id taken from the prefix label's tag. On success it stores the user id,
 * phone, prefix, IM token and avatar, starts the IM login and moves on to SelecctOperateActivity.
 * The language button restarts the app the same way the login screen does.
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
import com.torrarel.utils.AuthUtil;
import com.torrarel.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 功能描述：注册
 * 
 */
public class RegisterActivity extends BaseActivity
{
	private EditText phone_edit;// 手机号文本框
	private EditText authCode_edit;// 验证码文本框
	private EditText name_edit;// 昵称
	private EditText password1_edit;// 密码一
	private EditText password2_edit;// 密码二
	private TextView country;
	private TextView code;
	private TextView getAuthCode;
	/**
	 * Null until the prefix request succeeds; it is also passed to the chooser as the "data"
	 * extra.
	 */
	private ArrayList<UserGetPhonePrefixList> phonePrefixLists;

	@Override
	public void initData()
	{
		// A "title" extra overrides the default registration title.
		setTitle(getIntent().getStringExtra("title") == null ? getString(R.string.Register) : getIntent().getStringExtra("title"));
		// 初始化国家码
		Type type = new TypeToken<ResponseBaseResult<ArrayList<UserGetPhonePrefixList>>>()
		{
		}.getType();
		new CommonRequest(RegisterActivity.this).requestByMap("/user/getPhonePrefixList", null, new CommonRequest.RequestCallListener()
		{

			@Override
			public void response(boolean isSucceed, ResponseBaseResult responseResult)
			{
				if (isSucceed)
				{
					// Same default rule as on login: the first prefix equal to 86 or +86 sets the
					// label text, and sets its tag to that entry's id. That tag is what commit
					// sends.
					phonePrefixLists = (ArrayList<UserGetPhonePrefixList>) responseResult.getData();
					if (phonePrefixLists != null && phonePrefixLists.size() > 0)
					{
						for (int i = 0; i < phonePrefixLists.size(); i++)
						{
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
		// Runs right away, before the prefix reply, and needs name_edit already bound by findView.
		// A null "name" extra leaves the field empty.
		name_edit.setText(getIntent().getStringExtra("name"));
	}

	@Override
	public void findView()
	{
		phone_edit = findViewById(R.id.phone_edit);
		authCode_edit = findViewById(R.id.authCode_edit);
		name_edit = findViewById(R.id.name_edit);
		password1_edit = findViewById(R.id.password1_edit);
		password2_edit = findViewById(R.id.password2_edit);
		country = findViewById(R.id.textView1);
		code = findViewById(R.id.textView2);
		findViewById(R.id.switch_language).setVisibility(View.VISIBLE);
		findViewById(R.id.switch_language).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (UserInfoPreUtils.getInstance(getBaseContext()).getLanguage().equals("en"))
					UserInfoPreUtils.getInstance(getBaseContext()).setLanguage("zh");
				else
					UserInfoPreUtils.getInstance(getBaseContext()).setLanguage("en");
				Intent i = new Intent(RegisterActivity.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				// The process is killed right after MainActivity is started in a cleared task, so
				// the language change takes effect through a full restart.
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
				Intent i = new Intent(RegisterActivity.this, ChooseCountryActivity.class);
				i.putExtra("data", phonePrefixLists);
				startActivityForResult(i, 10);
			}
		});
		// 无法获取验证码
		findViewById(R.id.cantgetcode).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RegisterActivity.this, CantGetCodeActivity.class);
				startActivity(intent);
			}
		});
		getAuthCode = findViewById(R.id.getAuthCode);
		// 获取验证码
		getAuthCode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A non-empty "unionid" extra selects sendAuth2, which also gets the wechate_tip
				// string; otherwise sendAuth is used. Neither branch checks the phone field, so
				// its text is passed as it stands, even when empty.
				if (getIntent().getStringExtra("unionid") != null && getIntent().getStringExtra("unionid").length() > 0)
					// 第三方登录
					AuthUtil.sendAuth2(RegisterActivity.this, phone_edit.getText().toString(), "1", code.getText().toString(),
							getString(R.string.wechate_tip));
				else
					AuthUtil.sendAuth(RegisterActivity.this, phone_edit.getText().toString(), "1", code.getText().toString());
				// btnAuthCode receives the button itself and is called right after either send
				// call.
				AuthUtil.btnAuthCode(RegisterActivity.this, getAuthCode);
			}
		});
		findViewById(R.id.chooseCountry).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(RegisterActivity.this, ChooseCountryActivity.class);
				startActivityForResult(i, 10);
			}
		});
		// The default country label follows the saved language and is replaced when a country is
		// chosen.
		if (UserInfoPreUtils.getInstance(getApplicationContext()).getLanguage().equals("zh"))
			country.setText("中国");
		else
			country.setText("CN");
		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener()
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
		// Checks run in order and only the first failure is shown.
		if (TextUtils.isEmpty(phone_edit.getText().toString()))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.l16), Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(authCode_edit.getText().toString()))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.l20), Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(name_edit.getText().toString()))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.l10), Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(password1_edit.getText().toString()))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.l21), Toast.LENGTH_SHORT).show();
		}
		else if (!password1_edit.getText().toString().equals(password2_edit.getText().toString()))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.l23), Toast.LENGTH_SHORT).show();
		}
		else
		{
			CommonRequest request = new CommonRequest(getBaseContext());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("phone", phone_edit.getText().toString());
			map.put("authCode", authCode_edit.getText().toString());
			map.put("name", name_edit.getText().toString());
			// These extras are null when the screen was opened without them, so the map can hold
			// null values.
			map.put("avatar", getIntent().getStringExtra("avatar"));
			map.put("gender", getIntent().getStringExtra("gender"));
			map.put("unionid", getIntent().getStringExtra("unionid"));
			map.put("password", password1_edit.getText().toString());
			// The id comes from the tag set by the prefix list or by the chooser. If neither has
			// set it, the tag is null and the string "null" is sent. The replace only matters when
			// the tag itself holds a plus sign.
			map.put("phonePrefixId", (code.getTag() + "").replace("+", ""));
			map.put("source", "3");
			// When a "unionId" extra is present, the name, gender and avatar from the extras
			// replace the values put above, so the typed name is not sent.
			if (getIntent().getStringExtra("unionId") != null)
			{
				map.put("name", getIntent().getStringExtra("name"));
				map.put("unionId", getIntent().getStringExtra("unionId"));
				map.put("gender", getIntent().getStringExtra("gender"));
				map.put("avatar", getIntent().getStringExtra("avatar"));
			}
			Type type = new TypeToken<ResponseBaseResult<JsonObject>>()
			{
			}.getType();
			request.requestByMap("/user/register", map, new CommonRequest.RequestCallListener()
			{

				@Override
				public void response(boolean isSucceed, ResponseBaseResult responseResult)
				{
					try
					{
						if (isSucceed)
						{
							// As on login, the Gson data is turned back into JSON text and read
							// with org.json.
							JSONObject jsonObject = new JSONObject("" + responseResult.getData());
							String userId = jsonObject.get("id").toString();
							UserInfoPreUtils.getInstance(getBaseContext()).setUserId(userId);
							Toast.makeText(getApplicationContext(), getString(R.string.l24), Toast.LENGTH_SHORT).show();
							LogUtils.i("userId: " + userId);
							UserInfoPreUtils.getInstance(getBaseContext()).setPhoneNumber(phone_edit.getText().toString());
							UserInfoPreUtils.getInstance(getBaseContext()).setUserPrefix(code.getText().toString());
							// The imToken and avatar reads come after the id and phone are already
							// stored. If either key is missing, the exception is caught below: the
							// earlier values stay saved and the error toast is shown.
							String imToken = jsonObject.get("imToken").toString();
							UserInfoPreUtils.getInstance(getBaseContext()).setIMToken(imToken);
							// 登录IM
							IMControl.loginIM(getBaseContext(), getApplicationInfo());
							// 设置用户的头像
							String avatar = jsonObject.get("avatar").toString();
							UserInfoPreUtils.getInstance(getBaseContext()).setAvatar(avatar);
							// 跳转到选择操作页面
							startActivity(new Intent(RegisterActivity.this, SelecctOperateActivity.class));
							RegisterActivity.this.finish();
						}
						else
						{
							Toast.makeText(getApplicationContext(), responseResult.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception e)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

				}

			}, type);
		}

	}

	@Override
	public int getContentView()
	{
		return R.layout.activity_register;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null)
		{
			country.setText(data.getStringExtra("country"));
			code.setText(data.getStringExtra("code"));
			// Unlike the login screen, the chosen entry's "id" extra also replaces the tag, so
			// commit sends the chosen country's id.
			code.setTag(data.getStringExtra("id"));
		}
	}
}
