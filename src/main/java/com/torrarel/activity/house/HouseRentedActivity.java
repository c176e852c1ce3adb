/*
 * Collects the monthly rent and deposit for a house listing and passes them on to the address
 * step. A HouseDesBean arrives under the "data" extra. When either field loses focus, " RMB" is
 * appended to it. On the next button the suffix is stripped, and both values are checked as
 * integers of at least 1. They are then written into the bean, which goes to AddressSelectActivity
 * together with the "isUpdate" flag. In update mode the fields are prefilled from
 * HouseDesActivity.houseInfo.
 */
package com.torrarel.activity.house;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.bean.HouseDesBean;

/**
 * Description ://房源租金界面
 */

public class HouseRentedActivity extends BaseActivity{

    private EditText money;
    private EditText yajin;
    private Button next_btn;
    /**
     * Bean received from the previous step; this screen fills in only its rent and deposit, then
     * forwards the same object.
     */
    private HouseDesBean houseDesBean;

    @Override
    public void initData() {

        houseDesBean = (HouseDesBean)getIntent().getSerializableExtra("data");
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness checks run on the raw text. A field left blank and then unfocused
                // holds " RMB", which passes here; split(" ")[0] then yields "", and the later
                // equals("") check catches it.
                if (TextUtils.isEmpty(money.getText().toString())) {
                    Toast.makeText(getBaseContext(), getString(R.string.n37), Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(yajin.getText().toString())) {
                    Toast.makeText(getBaseContext(), getString(R.string.n38), Toast.LENGTH_SHORT).show();
                }else {
                    if (money.getText().toString().contains("RMB")){
                        // Drops the unit suffix added by the focus listener, e.g. "1500
                        // RMB".split(" ")[0] gives "1500".
                        houseDesBean.rent = money.getText().toString().split(" ")[0];
                    }else {
                        houseDesBean.rent = money.getText().toString();
                    }

                    if (yajin.getText().toString().contains("RMB")){
                        houseDesBean.deposit = yajin.getText().toString().split(" ")[0];
                    }else {
                        houseDesBean.deposit = yajin.getText().toString();
                    }
                    // The empty check comes first so Integer.valueOf never runs on "". A value
                    // below 1, e.g. "0", shows the rent prompt and clears the field so the user
                    // retypes it.
                    if (houseDesBean.rent.equals("")||(Integer.valueOf(houseDesBean.rent)<1)){
                        Toast.makeText(getBaseContext(), getString(R.string.n37), Toast.LENGTH_SHORT).show();
                        money.setText("");
                    }else if (houseDesBean.deposit.equals("")||(Integer.valueOf(houseDesBean.deposit)<1)){
                        Toast.makeText(getBaseContext(), getString(R.string.n38), Toast.LENGTH_SHORT).show();
                        yajin.setText("");
                    }
                    else {
                        Intent intent = new Intent(HouseRentedActivity.this, AddressSelectActivity.class);
                        intent.putExtra("data",houseDesBean);
                        // The update flag is passed through unchanged, with 0 when this screen was
                        // opened without it.
                        intent.putExtra("isUpdate",getIntent().getIntExtra("isUpdate",0));
                        startActivity(intent);
                    }
                }
            }
        });
        // In update mode (isUpdate == 1) the fields are prefilled from
        // HouseDesActivity.houseInfo, but only when it is set.
        if (getIntent().getIntExtra("isUpdate",0) == 1){
            if (HouseDesActivity.houseInfo != null){
                // Prefilled text has no " RMB" suffix until the field gains and then loses focus;
                // the click handler accepts both forms.
                money.setText(HouseDesActivity.houseInfo.getRent());
                yajin.setText(HouseDesActivity.houseInfo.getDeposit());
            }
        }
        setTitle(getString(R.string.n36));
    }

    @Override
    public void findView() {
        money = findViewById(R.id.money);
        yajin = findViewById(R.id.yajin);
        next_btn = findViewById(R.id.next_btn);
        money.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The contains check keeps repeated focus changes from appending the suffix twice,
                // e.g. "1500" becomes "1500 RMB" once and then stays so.
                if (!hasFocus&&!money.getText().toString().contains("RMB")) {
                    money.setText(money.getText().toString()+" "+"RMB");
                }
            }
        });
        yajin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus&&!yajin.getText().toString().contains("RMB")) {
                    yajin.setText(yajin.getText().toString()+" "+"RMB");
                }
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_rented;
    }
}
