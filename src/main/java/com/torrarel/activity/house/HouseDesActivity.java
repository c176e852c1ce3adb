/*
 * Collects a listing's description (rent and time type, bedroom and bathroom counts, floor, area
 * and tags) and passes it as a HouseDesBean to HouseRentedActivity. initData loads the type and
 * time options into the static houseConfigBean. In edit mode it also loads the house's current
 * values into the static houseInfo, which HouseDesPicActivity reads later. Chosen ids are kept in
 * view tags as "first,second" strings: the pickers and the edit-mode response write them, and
 * getHouseDes splits them. Tags are chosen in LabelSubwaySelectActivty and come back through
 * onActivityResult.
 */
package com.torrarel.activity.house;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.donkingliang.labels.LabelsView;
import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.bean.GetHouseConfigBean;
import com.torrarel.bean.GetHouseInfo;
import com.torrarel.bean.HouseDesBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class HouseDesActivity extends BaseActivity {


    private LabelsView labelsView;

    private TextView text_type;
    private TextView room_num;
    private EditText edit_floor;
    private EditText room_size;

    /**
     * Static, so both outlive this screen: houseConfigBean feeds the pickers and the tag screen,
     * and houseInfo is read by HouseDesPicActivity in edit mode. A successful response overwrites
     * them; a failed one leaves whatever an earlier visit stored.
     */
    public static GetHouseConfigBean houseConfigBean;
    public static GetHouseInfo houseInfo;


    /**
     * Passed through untouched from the incoming intent; getHouseDes turns a missing value into an
     * empty string.
     */
    private String personalDesc;

    @Override
    public int getContentView() {
        return R.layout.activity_house_des;
    }


    @Override
    public void initData() {
        personalDesc = getIntent().getStringExtra("personalDesc");
        // The TypeToken carries the full generic response type, which a class literal cannot, so
        // that getData can be cast to GetHouseConfigBean below.
        Type type = new TypeToken<ResponseBaseResult<GetHouseConfigBean>>() {
        }.getType();

        // The config endpoint is called with no parameters.
        HashMap<String, String> data = new HashMap<>();
        new CommonRequest(this).requestByMap("/house/getHouseConfig", data, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                if (isSucceed) {
                    houseConfigBean = (GetHouseConfigBean) responseResult.getData();
                    // The first type and first time entry are the defaults, so both lists must be
                    // non-empty. The tag holds "typeId,timeId", which getHouseDes splits on the
                    // comma. They stand only while no house's own type and time have been set.
                    if (text_type.getTag() == null) {
                        text_type.setText(houseConfigBean.getType().get(0).getName() + " " + houseConfigBean.getTime().get(0).getName());
                        text_type.setTag(houseConfigBean.getType().get(0).getId() + "," + houseConfigBean.getTime().get(0).getId());
                    }

                }
            }
        }, type);


        // Edit mode only when the extra is exactly 1. Both requests are in flight at once; the
        // house's own type and time stand whichever response arrives last.
        if (1 == getIntent().getIntExtra("isUpdate", 0)) {
            // Reassigning type affects only the second request; the first has already received the
            // earlier value.
            type = new TypeToken<ResponseBaseResult<GetHouseInfo>>() {
            }.getType();
            HashMap<String, String> data1 = new HashMap<>();
            data1.put("id", getIntent().getStringExtra("id"));
            // Inside this branch the value sent is always "1".
            data1.put("isUpdate", getIntent().getIntExtra("isUpdate", 0) + "");
            new CommonRequest(this).postRequestByJson("https://www.renting.example/api/house/getHouseInfo", data1, new CommonRequest.RequestCallListener() {
                @Override
                public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                    if (isSucceed) {
                        houseInfo = (GetHouseInfo) responseResult.getData();
                        // Only tags whose isSelected is 1 are shown, and they replace any labels
                        // already in the view.
                        ArrayList<String> tags = new ArrayList<>();
                        for (int i = 0; i < houseInfo.getTags().size(); i++) {
                            if (1 == houseInfo.getTags().get(i).getIsSelected())
                                tags.add(houseInfo.getTags().get(i).getName());
                        }
                        labelsView.setLabels(tags);
                        text_type.setText(houseInfo.getRentType() + " " + houseInfo.getTimeType());
                        text_type.setTag(houseInfo.getRentTypeId() + "," + houseInfo.getTimeTypeId());
                        edit_floor.setText(houseInfo.getFloor());
                        // The ideographic spaces line the two numbers up under the heading built
                        // in findView. The tag keeps the raw "bedroom,bathroom" pair for
                        // getHouseDes; for example, 2 bedrooms and 1 bathroom give "2,1".
                        room_num.setText(houseInfo.getBedroom() + "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000  " + houseInfo.getBathroom());
                        room_num.setTag(houseInfo.getBedroom() + "," + houseInfo.getBathroom());
                        room_size.setText(houseInfo.getArea());
                    }
                }
            }, type);
        }
        setTitle(getString(R.string.n22));
    }

    @Override
    public void findView() {
        // ADJUST_RESIZE shrinks the layout when the keyboard opens, so the lower fields stay
        // reachable, and STATE_HIDDEN keeps the keyboard closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        labelsView = findViewById(R.id.labels);

        text_type = findViewById(R.id.text_type);
        room_num = findViewById(R.id.room_num);
        edit_floor = findViewById(R.id.edit_floor);
        room_size = findViewById(R.id.room_size);

        TextView textView = findViewById(R.id.text);
        // The heading uses the same two strings as the room picker's title, spaced to sit above
        // the bedroom and bathroom numbers in room_num.
        textView.setText(getString(R.string.n26) + "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000" + getString(R.string.n27));
        text_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built from the config lists, so taps before the config response
                // arrives do nothing.
                if (houseConfigBean != null) {
                    OptionsPickerView pvOptions = new OptionsPickerView.Builder(HouseDesActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            // options1 indexes the type list and option2 the time list, in the
                            // same order as the wheels built below. Picking the second type and
                            // the first time shows their names and stores their ids as
                            // "typeId,timeId".
                            text_type.setText(houseConfigBean.getType().get(options1).getName() + " " + houseConfigBean.getTime().get(option2).getName());
                            text_type.setTag(houseConfigBean.getType().get(options1).getId() + "," + houseConfigBean.getTime().get(option2).getId());

                        }
                    })
                            .setTitleColor(getResources().getColor(R.color.colorPrimary))
                            .build();
                    ArrayList<String> options1Items = new ArrayList<>();
                    for (GetHouseConfigBean.Type type : houseConfigBean.getType()) {
                        options1Items.add(type.getName());
                    }
                    ArrayList<String> options2Items = new ArrayList<>();
                    for (GetHouseConfigBean.Type type : houseConfigBean.getTime()) {
                        options2Items.add(type.getName());
                    }
                    // Two independent wheels; the null leaves out a third.
                    pvOptions.setNPicker(options1Items, options2Items, null);
                    pvOptions.show();
                }
            }
        });

        room_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsPickerView pvOptions = new OptionsPickerView.Builder(HouseDesActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // Picker indices are 0-based and the wheels start at "1", so one is added.
                        // The int sum runs before string concatenation: options1 2 and option2 0
                        // give text "3 … 1" and tag "3,1".
                        room_num.setText(options1 + 1 + "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000  " + (option2 + 1));
                        room_num.setTag((options1 + 1) + "," + (option2 + 1));
                    }
                }).setTitleText(getString(R.string.n26) + "--" + getString(R.string.n27))
                        .setTitleColor(getResources().getColor(R.color.colorPrimary))
                        .build();
                // Offers 1 to 8 bedrooms and 1 to 5 bathrooms.
                ArrayList<String> options1Items = new ArrayList<>();
                options1Items.add(1 + "");
                options1Items.add(2 + "");
                options1Items.add(3 + "");
                options1Items.add(4 + "");
                options1Items.add(5 + "");
                options1Items.add(6 + "");
                options1Items.add(7 + "");
                options1Items.add(8 + "");
                ArrayList<String> options2Items = new ArrayList<>();
                options2Items.add(1 + "");
                options2Items.add(2 + "");
                options2Items.add(3 + "");
                options2Items.add(4 + "");
                options2Items.add(5 + "");
                pvOptions.setNPicker(options1Items, options2Items, null);
                pvOptions.show();
            }
        });

        findViewById(R.id.label_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the tag list comes with the house config, which may not be loaded yet
                if (houseConfigBean == null) {
                    return;
                }
                Intent intent = new Intent(getBaseContext(), LabelSubwaySelectActivty.class);
                intent.putExtra("data",houseConfigBean.getHouseTag());
                intent.putExtra("flag",1);
                // Request code 1 is the one onActivityResult matches to accept the chosen tags.
                startActivityForResult(intent,1);
            }
        });

        // Default pair, so getHouseDes can split the tag even if the room picker is never opened;
        // the edit-mode response overwrites it.
        room_num.setTag("1,1");
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        // On losing focus the unit is appended once, unless it is already present. An empty field
        // becomes just "㎡", which the third check in next rejects.
        room_size.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false){
                    if (!room_size.getText().toString().contains("㎡")) {
                        room_size.setText(room_size.getText().toString() + "㎡");
                    }
                }

            }
        });
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. The bean is built and
     * the next screen opened only when floor, area, at least one tag and a type are all present.
     */
    private void next() {
        if (TextUtils.isEmpty(edit_floor.getText().toString())) {
            Toast.makeText(getBaseContext(), getString(R.string.n31), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(room_size.getText().toString())){
            Toast.makeText(getBaseContext(), getString(R.string.n33), Toast.LENGTH_SHORT).show();
        } else if(room_size.getText().toString().contains("㎡") &&
                room_size.getText().toString().replace("㎡","").toString().equals("")){
            Toast.makeText(getBaseContext(), getString(R.string.n33), Toast.LENGTH_SHORT).show();
        }

        else if (labelsView.getLabels().size() == 0) {
            Toast.makeText(getBaseContext(), getString(R.string.n29), Toast.LENGTH_SHORT).show();
        } else if (text_type.getTag() == null) {
            // No type and time yet: the config has not loaded on this visit and none was picked.
            Toast.makeText(getBaseContext(), "请选择出租类型", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, HouseRentedActivity.class);
            intent.putExtra("data", getHouseDes());
            // Forwarded so later screens keep knowing whether this is an edit.
            intent.putExtra("isUpdate",getIntent().getIntExtra("isUpdate",0));
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> strs = (ArrayList<String>) data.getSerializableExtra("data");
            // A null or empty result leaves the current labels in place, so this path can never
            // clear them.
            if (strs!=null && strs.size() != 0) {
                labelsView.setLabels(strs);
            }

        }
    }

    private HouseDesBean getHouseDes() {
        ArrayList<String> labels = labelsView.getLabels();
        HashMap<String, String> hashMap = new HashMap<>();
        // Each label gets an indexed key: labels ["A","B"] give tags[0]=A and tags[1]=B. The
        // HashMap does not keep that order when iterated.
        for (int i = 0; i < labels.size(); i++) {
            hashMap.put("tags[" + i + "]", labels.get(i));
        }
        HouseDesBean desBean = new HouseDesBean();
        desBean.tags = hashMap;
        // Concatenating "" turns the tag into a String. The tag must hold two comma-separated
        // parts, which next guarantees by rejecting a null tag; for example, "3,7" gives
        // rentTypeId "3" and timeTypeId "7".
        String type = text_type.getTag() + "";
        desBean.rentTypeId = type.split(",")[0];
        desBean.timeTypeId = type.split(",")[1];

        desBean.floor = edit_floor.getText().toString();

        // Reuses the variable for room_num's pair, which is "1,1" unless a picker or the edit-mode
        // response replaced it.
        type = room_num.getTag() + "";
        desBean.bedroom = type.split(",")[0];
        desBean.bathroom = type.split(",")[1];

        String size = room_size.getText().toString();

        // The unit is appended on leaving the field, and digits may be typed after it, so every
        // unit is removed. For example, "45㎡" becomes "45" and "45㎡6" becomes "456".
        if(size.contains("㎡")){
            desBean.area = size.replace("㎡","");
        }else{
            desBean.area = size;
        }

        desBean.personalDesc = personalDesc ==null?"" : personalDesc;
        return desBean;
    }


}
