/*
 * Static help screen for users who get no verification code: it only sets its layout and title and
 * has no views to bind.
 */
package com.torrarel.activity.login;

import com.torrarel.R;
import com.torrarel.activity.BaseActivity;

/**
 * 收不到验证码：说明怎么办
 */
public class CantGetCodeActivity extends BaseActivity {

    @Override
    public void initData() {
        setTitle(getString(R.string.cant_get_code_title));
    }

    @Override
    public void findView() {
    }

    @Override
    public int getContentView() {
        return R.layout.activity_cant_get_code;
    }
}
