/*
 * Offers three choices after registration. Two of them start MainActivity with extras naming a
 * script file, a title and WeexActicity as the "flag" class, and leave this screen open
 * underneath. The third starts MainActivity with no extras and closes this screen.
 */
package com.torrarel.activity.login;

import android.content.Intent;
import android.view.View;

import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.activity.MainActivity;
import com.torrarel.activity.WeexActicity;

public class SelecctOperateActivity extends BaseActivity
{

	@Override
	public void initData()
	{

	}

	@Override
	public void findView()
	{
		findViewById(R.id.fabu_house).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(SelecctOperateActivity.this, MainActivity.class);
				i.putExtra("LoadFile", "release.js");
				i.putExtra("title", getString(R.string.update_data));
				// Only this choice adds the "online" extra.
				i.putExtra("online", "fabuhouse");
				i.putExtra("flag", WeexActicity.class);
				startActivity(i);
			}
		});
		findViewById(R.id.find_house).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(SelecctOperateActivity.this, MainActivity.class);
				i.putExtra("LoadFile", "edit.js");
				i.putExtra("title", getString(R.string.update_data));
				i.putExtra("flag", WeexActicity.class);
				startActivity(i);
			}
		});
		findViewById(R.id.go_main).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(SelecctOperateActivity.this, MainActivity.class));
				// Only the go-main choice finishes this activity.
				SelecctOperateActivity.this.finish();
			}
		});
	}

	@Override
	public int getContentView()
	{
		return R.layout.activity_select_operate;
	}

}
