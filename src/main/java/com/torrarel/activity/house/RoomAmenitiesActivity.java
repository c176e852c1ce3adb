/*
 * Final step of releasing or updating a house, where the user picks its facilities. It loads the
 * facility list from "/house/getHouseConfig" and shows it in a four-column grid, where opacity
 * marks selection: 1 means selected, 0.35 means not. When the intent's isUpdate is 1 and
 * HouseDesActivity.houseInfo is set, the house's current devices are marked first. The next button
 * writes the chosen ids into the HouseDesBean from the "data" extra. It then posts every field of
 * that bean to "/house/add" or "/house/update" and reports release state "2".
 */
package com.torrarel.activity.house;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.adapter.BaseRecyclerAdapter;
import com.torrarel.adapter.RecyclerViewHolder;
import com.torrarel.adapter.SpacesItemDecoration;
import com.torrarel.bean.GetHouseConfigBean;
import com.torrarel.bean.HouseDesBean;
import com.torrarel.bean.HouseGetFacilityBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;
import com.torrarel.utils.DensityUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class RoomAmenitiesActivity extends BaseActivity {

    private BaseRecyclerAdapter baseRecyclerAdapter;

    private RecyclerView recyclerView;

    private Button next_btn;

    /**
     * Stays null until the config request succeeds, and the next button does nothing while it is
     * null.
     */
    private GetHouseConfigBean houseConfigBean;
    private HouseDesBean houseDesBean;
    private ProgressDialog mpDialog;

    @Override
    public void initData() {
        Type type = new TypeToken<ResponseBaseResult<GetHouseConfigBean>>() {
        }.getType();
        HashMap<String, String> data = new HashMap<>();
        new CommonRequest(this).requestByMap("/house/getHouseConfig", data, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                if (isSucceed) {
                    houseConfigBean = (GetHouseConfigBean) responseResult.getData();
                    // The bean is read only after the config request succeeds, which is also when
                    // houseConfigBean is set, so the next button never sees one without the other.
                    houseDesBean = (HouseDesBean) getIntent().getSerializableExtra("data");
                    if (getIntent().getIntExtra("isUpdate", 0) == 1 && HouseDesActivity.houseInfo != null) {
                        ArrayList<HouseGetFacilityBean> devices = HouseDesActivity.houseInfo.getDevices();

                        // Every device is compared with every facility. A device whose id matches
                        // and whose isSelected is 1 marks that facility; a matching device with
                        // isSelected 0 is skipped.
                        for (int i = 0; i < devices.size(); i++) {
                            HouseGetFacilityBean selectedBean = devices.get(i);

                            for (HouseGetFacilityBean facility : houseConfigBean.getFacilitys()) {
                                if (facility.getId().equals(selectedBean.getId()) && selectedBean.getIsSelected() == 1) {
                                    facility.isSelect = true;
                                }
                            }
                        }
                    }
                    RoomAmenitiesActivity.this.setTitle(RoomAmenitiesActivity.this.getString(R.string.n53));
                    initList();
                }
            }
        }, type);
    }


    @Override
    public void findView() {
        recyclerView = findViewById(R.id.recyclerView);
        next_btn = findViewById(R.id.next_btn);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are joined with a trailing comma, which is then removed before
                // splitting. For example, selections 3 and 7 give "3,7," then "3,7", and become
                // devices[0]=3 and devices[1]=7.
                StringBuffer sb = new StringBuffer();
                if (houseConfigBean != null) {
                    for (HouseGetFacilityBean bean : houseConfigBean.getFacilitys()) {
                        // A facility counts as selected if either flag is set. The click handler
                        // changes both flags together.
                        if (bean.isSelect || bean.getIsSelected() == 1) {
                            sb.append(bean.getId() + ",");
                        }
                    }
                    // With nothing selected, a toast is shown and no request is sent.
                    if (!TextUtils.isEmpty(sb.toString())) {
                        sb.deleteCharAt(sb.length() - 1);
                        String[] deviceIds = sb.toString().split(",");
                        HashMap<String, String> hashMap = new HashMap<>();
                        for (int i = 0; i < deviceIds.length; i++) {
                            hashMap.put("devices[" + i + "]", deviceIds[i]);
                        }
                        // Replaces any devices map the bean already had.
                        houseDesBean.devices = hashMap;
                        try {
                            // The button is disabled before the request so it can't be sent twice.
                            // It is re-enabled only in the add/update response callback.
                            next_btn.setEnabled(false);
                            commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), getString(R.string.n54), Toast.LENGTH_SHORT).show();

                    }
                }

            }
        });
    }


    private void initList() {
        baseRecyclerAdapter = new BaseRecyclerAdapter(this,
                new BaseRecyclerAdapter.Delegate<HouseGetFacilityBean>() {
                    @Override
                    public List<HouseGetFacilityBean> getData() {
                        return houseConfigBean.getFacilitys();
                    }

                    @Override
                    public int getLayoutId(ViewGroup parent, int viewType) {
                        return R.layout.item_room_amenities;
                    }

                    @Override
                    public void bindView(RecyclerViewHolder holder, int position, HouseGetFacilityBean bean) {
                        // bindView sets a row's opacity from its selection state. Later, the click
                        // handler reads that opacity back as the selection state, so 0.35f must
                        // stay the same in both places.
                        holder.itemView.setTag(position);
                        SimpleDraweeView imageView = holder.getView(R.id.image);
                        imageView.setImageURI(bean.getIcon());
                        holder.setText(R.id.item_text, bean.getName());

                        if (bean.isSelect || bean.getIsSelected() == 1) {
                            holder.itemView.setAlpha(1f);
                        } else {
                            holder.itemView.setAlpha(0.35f);
                        }
                    }

                });

        // Four columns, with 5 dp of spacing converted to pixels for the item decoration.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(baseRecyclerAdapter);
        int spacingInPixels = DensityUtil.dip2px(getBaseContext(), 5);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels, spacingInPixels));
        baseRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, int pos) {
                // The toggle compares the view's opacity with exactly 0.35f. It also updates both
                // selection flags on the facility at that position, so bindView and the next
                // button agree.
                if (itemView.getAlpha() == 0.35f) {
                    itemView.setAlpha(1f);
                    houseConfigBean.getFacilitys().get(pos).isSelect = true;
                    houseConfigBean.getFacilitys().get(pos).setIsSelected(1);
                } else {
                    itemView.setAlpha(0.35f);
                    houseConfigBean.getFacilitys().get(pos).isSelect = false;
                    houseConfigBean.getFacilitys().get(pos).setIsSelected(0);
                }
            }
        });
    }

    private void commit() throws Exception {

        // The spinner is dismissed in the add/update callback. Because it is cancelable, the user
        // can also close it earlier.
        mpDialog = new ProgressDialog(this);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 转圈
        mpDialog.setCancelable(true);
        mpDialog.setTitle(getString(R.string.a54));
        mpDialog.show();


        // A LinkedHashMap keeps insertion order: tags, then the house fields, subways, images and
        // devices. A repeated key overwrites the earlier value but keeps its first position. tags
        // and imgs are added without a null check, so both must be set.
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        hashMap.putAll(houseDesBean.tags);

        hashMap.put("rentTypeId", houseDesBean.rentTypeId);
        hashMap.put("timeTypeId", houseDesBean.timeTypeId);
        hashMap.put("floor", houseDesBean.floor);
        hashMap.put("cityId", houseDesBean.cityId);
        hashMap.put("districtId", houseDesBean.districtId);
        hashMap.put("address", houseDesBean.address);
        hashMap.put("bedroom", houseDesBean.bedroom);
        hashMap.put("bathroom", houseDesBean.bathroom);
        hashMap.put("area", houseDesBean.area);
        if (houseDesBean.subways != null) {
            hashMap.putAll(houseDesBean.subways);
        }
        hashMap.put("rent", houseDesBean.rent);
        hashMap.put("deposit", houseDesBean.deposit);
        hashMap.put("longitude", houseDesBean.longitude);
        hashMap.put("latitude", houseDesBean.latitude);
        hashMap.put("desc", houseDesBean.desc);
        hashMap.put("personalDesc", houseDesBean.personalDesc);
        hashMap.putAll(houseDesBean.imgs);

        if (houseDesBean.devices != null) {
            hashMap.putAll(houseDesBean.devices);
        }
        Type type = new TypeToken<ResponseBaseResult>() {
        }.getType();

        String url;
        // An update also sends houseId. It stores false under that id in the "houseShareList"
        // preferences before the request is even answered.
        if (getIntent().getIntExtra("isUpdate", 0) == 1 && HouseDesActivity.houseInfo != null) {
            url = "/house/update";
            hashMap.put("houseId", HouseDesActivity.houseInfo.getId());
            SharedPreferences.Editor editor = getSharedPreferences("houseShareList", Activity.MODE_PRIVATE).edit();
            editor.putBoolean(HouseDesActivity.houseInfo.getId(), false);
            editor.commit();
        } else {
            url = "/house/add";
        }

        // Both outcomes re-enable the button and dismiss the spinner. Success opens
        // HouseSucceedActivity, and failure shows the server's message.
        new CommonRequest(this).requestByMap(url, hashMap, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                next_btn.setEnabled(true);
                mpDialog.dismiss();
                if (isSucceed) {
                    RoomAmenitiesActivity.this.startActivity(new Intent(RoomAmenitiesActivity.this, HouseSucceedActivity.class));
                    Toast.makeText(getBaseContext(), getString(R.string.n56), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), responseResult.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }, type);

        // Sent right after the add/update request without waiting for it, with state "2" and the
        // answer ignored. Starting a release from the house list sends state "1".
        Type type1 = new TypeToken<ResponseBaseResult>() {
        }.getType();
        String requestUrl = "/user/houseReleaseState";
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("userId", UserInfoPreUtils.getInstance(this).getUsetId());
        requestData.put("state", "2");
        new CommonRequest(this).requestByMap(requestUrl, requestData, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
            }
        }, type1);


    }

    @Override
    public int getContentView() {
        return R.layout.activity_room_amenities;
    }
}
