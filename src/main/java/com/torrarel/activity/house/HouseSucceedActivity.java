/*
 * Confirmation screen shown after a house is published. Both of its buttons open
 * MyFaBuHouseActivity, and pressing back finishes it and opens MainActivity. It picks a Chinese or
 * English banner image from the stored language setting.
 */
package com.torrarel.activity.house;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.activity.MainActivity;
import com.torrarel.sp.UserInfoPreUtils;

public class HouseSucceedActivity extends BaseActivity{

    @Override
    public void initData() {
        setTitle(getString(R.string.n56));
    }

    @Override
    public void findView() {

        // The skip and accept buttons behave the same: each opens the published-houses list with a
        // "flag" extra holding that activity's Class object.
        findViewById(R.id.tiaoguo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HouseSucceedActivity.this,MyFaBuHouseActivity.class);
                intent.putExtra("flag", MyFaBuHouseActivity.class);
                startActivity(intent);

            }
        });
        findViewById(R.id.jieshou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HouseSucceedActivity.this,MyFaBuHouseActivity.class);
                intent.putExtra("flag", MyFaBuHouseActivity.class);
                startActivity(intent);

            }
        });
        ImageView imageView = findViewById(R.id.image);
        String language = UserInfoPreUtils.getInstance(this).getLanguage();
        // With no stored language, the Chinese image is used.
        if (language == null) {
            imageView.setImageResource(R.mipmap.house_succes_cn);
        }else {
            // Only "zh" selects the Chinese image; "en" and any other code fall back to the
            // English one.
            if (language.equals("en")) {
                imageView.setImageResource(R.mipmap.house_succes_en);
            }else if (language.equals("zh")) {
                imageView.setImageResource(R.mipmap.house_succes_cn);
            }else {
                imageView.setImageResource(R.mipmap.house_succes_en);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen first, then MainActivity is started with
        // the same "flag" extra the buttons send.
        super.onBackPressed();
        Intent intent = new Intent(HouseSucceedActivity.this,MainActivity.class);
        intent.putExtra("flag", MyFaBuHouseActivity.class);
        startActivity(intent);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_house_succeed;
    }
}
