/*
 * Signs the user up for a ticketed event. It shows the ticket passed in as "infoBean", takes a
 * date, a time and a head count, checks them against the ticket's time window and number, and
 * submits the sign-up. The server's reply supplies the application id and total that
 * ArticlePayActivity reads, so a successful sign-up leads straight to payment. The chosen time is
 * kept twice: as text in the time view, which is sent to the server, and as selectTime, which the
 * check uses.
 */
package com.torrarel.activity.house;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.bean.GetTicketInfoBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;
import com.torrarel.utils.TimeUtil;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoMingActivity extends BaseActivity {

    private SimpleDraweeView image;
    private TextView text;
    private TextView time;
    /**
     * Read in findView; initData shows nothing from it unless findView has already read it.
     */
    private GetTicketInfoBean infoBean;
    private EditText person_num;
    private TextView money;
    /**
     * Start and end of the allowed window, taken from the ticket's time strings; each stays 0 when
     * the ticket gives none.
     */
    private long startTime;
    private long endTime;
    /**
     * The time parsed from the time view's text; it is 0 while no time is picked.
     */
    private long selectTime;

    @Override
    public void initData() {
        if (infoBean != null) {
            if (infoBean.getTicketImg() != null) image.setImageURI(infoBean.getTicketImg());
            if (infoBean.getTicketName() != null) text.setText(infoBean.getTicketName());
            money.setText("￥" + String.valueOf(infoBean.getPrice()));
            if (infoBean.getStartTime() != null) {
                startTime = TimeUtil.timeToLong(infoBean.getStartTime());
            }
            if (infoBean.getEndTime() != null) {
                endTime = TimeUtil.timeToLong(infoBean.getEndTime());
            }
        }
        setTitle(getString(R.string.enrol));
    }

    @Override
    public void findView() {
        infoBean = (GetTicketInfoBean) getIntent().getSerializableExtra("infoBean");
        image = findViewById(R.id.image);
        text = findViewById(R.id.text);
        time = findViewById(R.id.time);
        money = findViewById(R.id.money);
        findViewById(R.id.time_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate();
            }
        });
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectTime stays 0 until the time picker fires. So with a positive startTime,
                // leaving the time unpicked fails this check. An endTime of 0 (no end) sets no limit.
                if ((endTime > 0 && selectTime > endTime) || selectTime < startTime) {
                    Toast.makeText(getBaseContext(), "时间选择不能超过开始时间和结束时间", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(person_num.getText().toString())) {
                    Toast.makeText(getBaseContext(), getString(R.string.a67), Toast.LENGTH_SHORT).show();
                } else if (Integer.valueOf(person_num.getText().toString()) > infoBean.getNumber()) {
                    Toast.makeText(getBaseContext(), getString(R.string.a68), Toast.LENGTH_SHORT).show();
                } else {
                    commit();
                }
            }
        });
        person_num = findViewById(R.id.person_num);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_baoming;
    }

    private void commit() {
        Type type = new TypeToken<ResponseBaseResult<JsonObject>>() {
        }.getType();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("articleId", getIntent().getStringExtra("articleId"));
        // The time is sent as the text the pickers built, not as selectTime.
        hashMap.put("time", time.getText().toString());
        hashMap.put("number", String.valueOf(person_num.getText().toString()));
        new CommonRequest(getBaseContext()).requestByMap("/home/operationApply", hashMap, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                if (isSucceed) {
                    try {
                        // The data is turned back into a string and parsed. Its articleApplyId and
                        // total become the extras that ArticlePayActivity reads under the same
                        // names. A parse error is only printed, so the user stays on this screen.
                        JSONObject jsonObject = new JSONObject(responseResult.getData() + "");
                        Intent intent = new Intent(BaoMingActivity.this, ArticlePayActivity.class);
                        intent.putExtra("articleApplyId", jsonObject.get("articleApplyId").toString());
                        intent.putExtra("total", jsonObject.get("total").toString());
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed request shows the server's message.
                    Toast.makeText(getBaseContext(), responseResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, type);
    }

    private void selectDate() {
        // The date dialog opens on today.
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear counts from 0, so 1 is added. Nothing is zero-padded, so the fifth
                // of March gives "-3-5 " after the year. The trailing space separates the time
                // appended next.
                time.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " ");
                // The new date has no time yet, until the time picker below sets one.
                selectTime = 0;
                selectTime();
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void selectTime() {
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {
                // Hour and minute are appended unpadded; for example, 9:05 adds "9:5". The dialog
                // opens at 12:12 in 24-hour mode. Dismissing it leaves selectTime at 0 while the
                // view shows only a date.
                time.setText(time.getText().toString() + hourOfDay + ":" + minute);
                selectTime = TimeUtil.timeToLong(time.getText().toString());
            }
        }, 12, 12, true);
        dialog.show();
    }
}
