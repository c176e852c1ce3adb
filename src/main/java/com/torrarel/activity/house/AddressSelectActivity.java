/*
 * Collects a listing's city, district, street address and optional subway lines, then passes them
 * with the listing bean to SelectMapActivity. City and district come from a two-level picker built
 * from the shared HouseDesActivity.houseConfigBean. Picking a city also sets subwayArr, and the
 * subway screen will not open until it is set. In update mode the fields are prefilled from the
 * shared HouseDesActivity.houseInfo. The chosen subways live in three places that must stay in
 * step: the label text, the comma-joined ids in selectedSubwayIdStr, and a map kept as the subway
 * view's tag.
 */
package com.torrarel.activity.house;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.bean.GetHouseConfigBean;
import com.torrarel.bean.GetHouseInfo;
import com.torrarel.bean.HouseDesBean;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressSelectActivity extends BaseActivity {

    private TextView address;
    private EditText address_edit;

    private HouseDesBean houseDesBean;
    private TextView subway;
    private ArrayList<GetHouseConfigBean.Type> subwayArr;
    /**
     * Row indexes of the last picker choice: opt1 is the city's index in
     * houseConfigBean.getCity(), and opt2 is the district's index in that city's getItem().
     */
    private int opt1;
    private int opt2;
    /**
     * Comma-joined ids of the chosen lines, for example "5,7". It is null when none are chosen,
     * and it is sent to the subway screen as the pre-selection.
     */
    private String selectedSubwayIdStr;

    @Override
    public void initData() {
        houseDesBean = (HouseDesBean) getIntent().getSerializableExtra("data");
        // Prefilling needs update mode (isUpdate 1) and the shared house info; otherwise every
        // field starts empty. The address tag holds "cityId,districtId", the form the next button
        // splits.
        if (getIntent().getIntExtra("isUpdate", 0) == 1 && HouseDesActivity.houseInfo != null) {
            address.setText(HouseDesActivity.houseInfo.getCity() + " " + HouseDesActivity.houseInfo.getDistrict());
            address.setTag(HouseDesActivity.houseInfo.getCityId() + "," + HouseDesActivity.houseInfo.getDistrictId());
            address_edit.setText(HouseDesActivity.houseInfo.getAddress());
            // 地铁
            ArrayList<GetHouseInfo.Subways> subways = HouseDesActivity.houseInfo.getSubways();
            // The non-empty check keeps deleteCharAt below from getting index -1. For lines named
            // A and B with ids 5 and 7, the loop yields the text "A,B", the id string "5,7" and
            // the map {subways[0]=5, subways[1]=7}.
            if (subways != null && subways.size() != 0) {
                StringBuffer sb = new StringBuffer();
                StringBuffer sb_id = new StringBuffer();
                HashMap<String, String> hashMap = new HashMap<>();
                for (int i = 0; i < subways.size(); i++) {
                    // This local shadows the subway field only inside the loop body; after the
                    // loop, subway is the TextView again.
                    GetHouseInfo.Subways subway = subways.get(i);
                    sb.append(subway.getName() + ",");
                    sb_id.append(subway.getId() + ",");
                    hashMap.put("subways[" + i + "]", subway.getId());
                }
                sb.deleteCharAt(sb.length() - 1);
                sb_id.deleteCharAt(sb_id.length() - 1);
                subway.setText(sb.toString());
                selectedSubwayIdStr = sb_id.toString();
                subway.setTag(hashMap);
            }
            // 显示城市对应的地铁
            // None while the config has not loaded; the subway picker then asks for a city.
            for (int i = 0; HouseDesActivity.houseConfigBean != null && i < HouseDesActivity.houseConfigBean.getCity().size(); i++) {
                // City ids are compared with equals, so the city whose id string matches the
                // house's city id supplies subwayArr.
                if (HouseDesActivity.houseConfigBean.getCity().get(i).getId().equals(HouseDesActivity.houseInfo.getCityId())) {
                    subwayArr = HouseDesActivity.houseConfigBean.getCity().get(i).getSubway();
                    break;
                }
            }
        }
        setTitle(getString(R.string.n42));
    }

    @Override
    public void findView() {
        address = findViewById(R.id.address_type);
        address_edit = findViewById(R.id.address_edit);
        subway = findViewById(R.id.subway);
        findViewById(R.id.address_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no config loaded, or a config with no cities, a tap does nothing.
                if (HouseDesActivity.houseConfigBean == null || HouseDesActivity.houseConfigBean.getCity().size() == 0)
                    return;
                OptionsPickerView pvOptions = new OptionsPickerView.Builder(AddressSelectActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        opt1 = options1;
                        opt2 = options2;
                        address.setText(HouseDesActivity.houseConfigBean.getCity().get(opt1).getName() + " " + HouseDesActivity.houseConfigBean.getCity().get(opt1).getItem().get(opt2).getName());
                        address.setTag(HouseDesActivity.houseConfigBean.getCity().get(opt1).getId() + "," + HouseDesActivity.houseConfigBean.getCity().get(opt1).getItem().get(opt2).getId());
                        // Picking a city replaces the subway choices with that city's lines, and
                        // another city's lines chosen before are dropped.
                        if (subwayArr != HouseDesActivity.houseConfigBean.getCity().get(opt1).getSubway()) {
                            subway.setText("");
                            subway.setTag(null);
                            selectedSubwayIdStr = null;
                        }
                        subwayArr = HouseDesActivity.houseConfigBean.getCity().get(opt1).getSubway();
                    }
                }).setTitleColor(getResources().getColor(R.color.colorPrimary)).build();
                // The picker rows follow the config order, so the indexes the listener above
                // receives map back through getCity() and getItem().
                ArrayList<String> options1Items = new ArrayList<>();
                ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
                for (GetHouseConfigBean.CityList cityListBean : HouseDesActivity.houseConfigBean.getCity()) {
                    options1Items.add(cityListBean.getName());
                    ArrayList<String> options2Item = new ArrayList<>();
                    for (GetHouseConfigBean.CityList bean : cityListBean.getItem()) {
                        options2Item.add(bean.getName());
                    }
                    options2Items.add(options2Item);
                }
                pvOptions.setPicker(options1Items, options2Items, null);
                pvOptions.show();
            }
        });
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the typed street and the picked district are required. The address text is
                // only ever set together with its "cityId,districtId" tag, in the prefill and in
                // the picker, so the split below yields two parts.
                if (TextUtils.isEmpty(address_edit.getText().toString()) || TextUtils.isEmpty(address.getText().toString())) {
                    Toast.makeText(getBaseContext(), getString(R.string.n47), Toast.LENGTH_SHORT).show();
                } else {
                    String ids = address.getTag() + "";
                    houseDesBean.cityId = ids.split(",")[0];
                    houseDesBean.districtId = ids.split(",")[1];
                    houseDesBean.address = address_edit.getText().toString();
                    // With no subway chosen, houseDesBean keeps whatever subways it already
                    // carried.
                    if (subway.getTag() != null) {
                        houseDesBean.subways = (HashMap<String, String>) subway.getTag();
                    }
                    Intent intent = new Intent(AddressSelectActivity.this, SelectMapActivity.class);
                    intent.putExtra("keyWord", address_edit.getText().toString());
                    // The city name is the part of the address label before its first space; for
                    // example, "CityA DistrictB" gives "CityA".
                    intent.putExtra("city", address.getText().toString().split(" ")[0]);
                    intent.putExtra("data", houseDesBean);
                    // The update flag is passed on, so the map screen works in the same mode.
                    intent.putExtra("isUpdate", getIntent().getIntExtra("isUpdate", 0));
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.subway_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // subwayArr is set only by the prefill lookup or by a city pick.
                if (subwayArr == null) {
                    Toast.makeText(getBaseContext(), "请先选择城市", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getBaseContext(), LabelSubwaySelectActivty.class);
                    intent.putExtra("data", subwayArr);
                    // Request code 2 matches the check in onActivityResult.
                    intent.putExtra("selectedSubway", selectedSubwayIdStr != null ? selectedSubwayIdStr : "");
                    intent.putExtra("flag", 2);
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            ArrayList<GetHouseConfigBean.Type> subways = (ArrayList<GetHouseConfigBean.Type>) data.getSerializableExtra("data");
            // A null or empty result returns early and leaves the earlier subway choice as it was.
            if (subways == null || subways.size() == 0) return;
            StringBuffer sb = new StringBuffer();
            StringBuffer sb_id = new StringBuffer();
            HashMap<String, String> hashMap = new HashMap<>();
            for (int i = 0; i < subways.size(); i++) {
                sb.append(subways.get(i).getName() + ",");
                sb_id.append(subways.get(i).getId() + ",");
                hashMap.put("subways[" + i + "]", subways.get(i).getId());
            }
            // The joining is the same as in the prefill: the trailing commas are dropped, and the
            // map is keyed subways[0], subways[1], and so on.
            sb.deleteCharAt(sb.length() - 1);
            sb_id.deleteCharAt(sb_id.length() - 1);
            // The picker pre-checks these lines when it opens again.
            selectedSubwayIdStr = sb_id.toString();
            subway.setText(sb.toString());
            subway.setTag(hashMap);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_address_select;
    }
}
