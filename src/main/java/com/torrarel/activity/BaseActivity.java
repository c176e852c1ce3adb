/*
 * Base for the app's activities: it applies the saved app language before creation and runs a
 * fixed setup order that subclasses fill in. attachBaseContext reads the stored language, saves it
 * back normalised and wraps the context in the matching locale. onCreate hides the navigation bar,
 * inflates the layout id from getContentView, then binds the optional title, back button and
 * right-hand text before calling findView and then initData. Resume and pause are reported to both
 * analytics sessions before the superclass runs.
 */
package com.torrarel.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.magicwindow.Session;

import com.torrarel.MyContextWrapper;
import com.torrarel.R;
import com.torrarel.sp.UserInfoPreUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

/**
 * 父Activity
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Kept so that findView and initData, which take no arguments, can still reach the restored
     * state.
     */
    protected Bundle savedInstanceState;

    public final String TAG = getClass().getName();

    private TextView title;

    protected View black;

    protected TextView rightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        View decorView;
        decorView = getWindow().getDecorView();
        // 隐藏导航栏并保持沉浸模式
        int option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(option);
        // A layout id of 0 means the subclass sets its own content view.
        if (getContentView() != 0)
            setContentView(getContentView());

        // Each of these three views may be null when the layout lacks the id; setTitle and the
        // back-button setup check for that.
        title = findViewById(R.id.title);
        black = findViewById(R.id.black);
        rightText = findViewById(R.id.switch_language);

        if (black != null) {
            black.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.this.finish();
                }
            });
        }

        // findView runs before initData, so data loading can rely on views already being bound.
        findView();
        initData();
    }

    public abstract int getContentView();

    public abstract void findView();

    public abstract void initData();


    public void setTitle(String titleStr) {
        if (title != null) {
            title.setText(titleStr);
        }
    }


    /**
     * An unset or unrecognised language falls back to the device default, and that default's
     * language code is saved. For example, a device set to French saves "fr", which the next call
     * again treats as unrecognised. "en" and "zh" map to English and Chinese.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        /**
         * wrap方法
         * 这里再把language传进去
         */
        //判断app设置的语言
        String language = UserInfoPreUtils.getInstance(newBase).getLanguage();
        Locale newLocale;
        if (language == null) {
            newLocale = Locale.getDefault();
            UserInfoPreUtils.getInstance(BaseActivity.this).setLanguage(Locale.getDefault().getLanguage());
        } else if (language.equals("en")) {
            newLocale = Locale.ENGLISH;
            UserInfoPreUtils.getInstance(BaseActivity.this).setLanguage("en");
        } else if (language.equals("zh")) {
            UserInfoPreUtils.getInstance(BaseActivity.this).setLanguage("zh");
            newLocale = Locale.CHINESE;
        } else {
            newLocale = Locale.getDefault();
            UserInfoPreUtils.getInstance(BaseActivity.this).setLanguage(Locale.getDefault().getLanguage());
        }
        // The wrapped context is what the superclass attaches, so resources resolve in the chosen
        // locale.
        newBase = MyContextWrapper.wrap(newBase, newLocale);
        super.attachBaseContext(newBase);
    }

    /**
     * 切换语言
     */
    private void switchLanguage() {
        String language = UserInfoPreUtils.getInstance(BaseActivity.this).getLanguage();
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        if (language == null) {
            configuration.setLocale(Locale.getDefault());
            UserInfoPreUtils.getInstance(BaseActivity.this).setLanguage(Locale.getDefault().getLanguage());
        } else if (language.equals("en")) {
            configuration.setLocale(Locale.ENGLISH);
            configuration.setLocales(new LocaleList(Locale.ENGLISH));
            UserInfoPreUtils.getInstance(BaseActivity.this).setLanguage("en");
        } else if (language.equals("zh")) {
            UserInfoPreUtils.getInstance(BaseActivity.this).setLanguage("zh");
            configuration.setLocale(Locale.CHINESE);
            configuration.setLocales(new LocaleList(Locale.CHINESE));
        } else {
            configuration.setLocale(Locale.getDefault());
            configuration.setLocale(Locale.getDefault());
            UserInfoPreUtils.getInstance(BaseActivity.this).setLanguage(Locale.getDefault().getLanguage());
        }
        createConfigurationContext(configuration);
    }


    @Override
    public void onResume() {
        //友盟统计
        MobclickAgent.onResume(BaseActivity.this);
        //魔窗统计
        Session.onResume(this);
        super.onResume();
    }


    @Override
    public void onPause() {
        //友盟统计
        MobclickAgent.onPause(BaseActivity.this);
        //魔窗统计
        Session.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }
}
