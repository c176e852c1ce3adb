/*
 * Lets a user pick a check-in and a check-out date with date pickers. It checks that check-in is
 * set and that check-out falls strictly after it, then posts both dates with the "houseId" extra
 * to /house/operationApply. On success it opens MyApplyActivity with the same house id and dates
 * and finishes. On failure it toasts the server message.
 */
package com.torrarel.activity.qianyue;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.activity.apply.MyApplyActivity;
import com.torrarel.bean.OperationApplyBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;
import com.torrarel.utils.TimeUtil;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 在线签约：选入住、退房日期，提交申请后进入我的申请
 */
public class QianYueActivity extends BaseActivity {

    /**
     * Both date views double as state: the yyyy-MM-dd text the picker writes into them is what
     * validation reads and what commit sends.
     */
    private TextView occupyTime;
    private TextView quitTime;

    @Override
    public void initData() {
        setTitle(getString(R.string.qianyue_title));
    }

    @Override
    public void findView() {
        occupyTime = findViewById(R.id.occupyTime);
        quitTime = findViewById(R.id.quitTime);
        selectDate(occupyTime);
        selectDate(quitTime);
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only occupyTime is checked for emptiness. The second clause compares the parsed
                // values, so choosing the same day for both dates is rejected, because equal
                // values fail the <= test.
                if (TextUtils.isEmpty(occupyTime.getText())
                        || TimeUtil.dateToLong(quitTime.getText().toString()) <= TimeUtil.dateToLong(occupyTime.getText().toString())) {
                    Toast.makeText(getBaseContext(), getString(R.string.qianyue_date_tip), Toast.LENGTH_SHORT).show();
                } else {
                    commit();
                }
            }
        });
    }

    private void selectDate(final TextView textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date already shown in the
                // view.
                Calendar cal = Calendar.getInstance();
                new DatePickerDialog(QianYueActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar date = Calendar.getInstance();
                        // The picker's month is zero-based, like Calendar's, so it passes straight
                        // through. The time of day stays at the current time, and the yyyy-MM-dd
                        // format drops it.
                        date.set(year, monthOfYear, dayOfMonth);
                        textView.setText(TimeUtil.getTimeFormat(date.getTimeInMillis(), "yyyy-MM-dd"));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void commit() {
        // The response is typed with OperationApplyBean data, though the success path uses only
        // the flag.
        Type type = new TypeToken<ResponseBaseResult<OperationApplyBean>>() {
        }.getType();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("houseId", getIntent().getStringExtra("houseId"));
        hashMap.put("occupyTime", occupyTime.getText().toString());
        hashMap.put("quitTime", quitTime.getText().toString());
        new CommonRequest(this).requestByMap("/house/operationApply", hashMap, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                if (isSucceed) {
                    Intent intent = new Intent(QianYueActivity.this, MyApplyActivity.class);
                    // The dates passed on are read from the views when the response arrives, not
                    // copied at submit time.
                    intent.putExtra("houseId", getIntent().getStringExtra("houseId"));
                    intent.putExtra("occupyTime", occupyTime.getText().toString());
                    intent.putExtra("quitTime", quitTime.getText().toString());
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getBaseContext(), responseResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, type);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_qianyue;
    }
}
