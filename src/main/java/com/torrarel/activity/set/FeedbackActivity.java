/*
 * Submits a rating with text for a house. The button sends a fixed type "2", the typed content,
 * the houseId and otherId extras from the launching intent and the star score to
 * /house/operationEvaluate, and then closes the screen.
 */
package com.torrarel.activity.set;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.bean.HouseGetMyApplyBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackActivity extends BaseActivity {
    private RatingBar rc_rating_bar;
    private EditText content;
    /**
     * Does nothing; all setup happens in findView.
     */
    @Override
    public void initData() {
    }

    @Override
    public void findView() {
        rc_rating_bar = findViewById(R.id.rc_rating_bar);
        content = findViewById(R.id.content);
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Type type = new TypeToken<ResponseBaseResult<ArrayList<HouseGetMyApplyBean>>>() {
                }.getType();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("type", "2");
                hashMap.put("content", content.getText().toString());
                // These extras come from whoever starts the screen. When one is absent,
                // getStringExtra returns null and that null is stored as the map value.
                hashMap.put("houseId", getIntent().getStringExtra("houseId"));
                hashMap.put("otherId", getIntent().getStringExtra("otherId"));
                // The float rating is sent in its string form, so 3.5 stars becomes "3.5" and 4
                // becomes "4.0".
                hashMap.put("score", rc_rating_bar.getRating() + "");
                new CommonRequest(FeedbackActivity.this).requestByMap("/house/operationEvaluate", hashMap, new CommonRequest.RequestCallListener() {
                    @Override
                    public void response(boolean success, ResponseBaseResult reponseResult) {
                        // finish runs for both outcomes, so no message is shown on failure.
                        finish();
                    }
                }, type);
            }
        });

    }

    @Override
    public int getContentView() {
        return R.layout.activity_feedback;
    }
}
