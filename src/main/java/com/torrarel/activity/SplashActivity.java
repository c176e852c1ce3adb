/*
 * Shows a five-page first-run guide whose images depend on whether the stored language is "en".
 * Only the last page shows a button, which marks the guide as seen and opens MainActivity. The
 * "guide" flag in the "config" preferences defaults to true until that button is pressed, and on
 * each launch it decides whether the guide appears or MainActivity opens directly.
 */
package com.torrarel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.torrarel.R;
import com.torrarel.sp.UserInfoPreUtils;

public class SplashActivity extends BaseActivity {
    @Override
    public int getContentView() {
        return R.layout.splashactivity;
    }

    @Override
    public void initData() {
    }

    @Override
    public void findView() {
        SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
        boolean isFirst = config.getBoolean("guide", true);
        // Once the guide has been seen, this opens MainActivity and finishes this activity.
        if (!isFirst) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyAdapter());
    }

    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed count matching the five cases in instantiateItem.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }

        // 把当前条目 页面的视图添加到container中显示
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.splashview, null);
            ImageView imageView = view.findViewById(R.id.splashImageView);
            Button nextButton = view.findViewById(R.id.next_btn);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // commit writes synchronously, so the flag is stored before MainActivity
                    // starts.
                    SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
                    SharedPreferences.Editor edit = config.edit();
                    edit.putBoolean("guide", false);
                    edit.commit();
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            });
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // getLanguage must not return null here, since equals is called on it. Any value other
            // than "en" selects the default images.
            boolean isEnglish = UserInfoPreUtils.getInstance(SplashActivity.this.getBaseContext()).getLanguage().equals("en");
            // Positions 0 to 3 hide the button with INVISIBLE, which keeps its space in the
            // layout; only position 4 shows it.
            switch (position) {
                case 0:
                    imageView.setImageResource(isEnglish ? R.mipmap.s01_e : R.mipmap.s01);
                    nextButton.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    imageView.setImageResource(isEnglish ? R.mipmap.s02_e : R.mipmap.s02);
                    nextButton.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    imageView.setImageResource(isEnglish ? R.mipmap.s03_e : R.mipmap.s03);
                    nextButton.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    imageView.setImageResource(isEnglish ? R.mipmap.s04_e : R.mipmap.s04);
                    nextButton.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    imageView.setImageResource(isEnglish ? R.mipmap.s05_e : R.mipmap.s05);
                    nextButton.setVisibility(View.VISIBLE);
                    break;
            }

            // The pager expects instantiateItem to add the page to the container itself;
            // destroyItem removes that same view.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        // 从container中删除指定的view对象
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
