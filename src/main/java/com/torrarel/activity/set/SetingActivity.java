/*
 * Settings screen. open routes three rows to their own activities. The logout row clears the
 * stored user through UserInfoPreUtils, logs out of the RongIM client, and closes this screen.
 */
package com.torrarel.activity.set;

import android.content.Intent;
import android.view.View;

import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.sp.UserInfoPreUtils;

import io.rong.imkit.RongIM;

/**
 * 设置：修改密码、绑定新手机号、绑定邮箱、退出登录
 */
public class SetingActivity extends BaseActivity {

    @Override
    public void initData() {
        setTitle(getString(R.string.seting_title));
    }

    @Override
    public void findView() {
        open(R.id.change_password, ChangePasswordActivity.class);
        open(R.id.bind_phone, BindNewPhoneActivity1.class);
        open(R.id.bind_email, BindEmailActivity.class);
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoPreUtils.getInstance(SetingActivity.this).logout();
                RongIM.getInstance().logout();
                finish();
            }
        });
    }

    /**
     * Binds one click listener per row. cls is captured by the anonymous listener, and each click
     * starts a new instance of that activity.
     */
    private void open(int id, final Class<?> cls) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetingActivity.this, cls));
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_seting;
    }
}
