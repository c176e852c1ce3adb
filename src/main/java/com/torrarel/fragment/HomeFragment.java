/*
 * Builds the home tab. One request to /home/index fills the background image, the city spinner and
 * the explore list, and stores the first city in two static fields other code can read. The
 * response callback writes into views that initView binds, so initView must have run before the
 * reply arrives. The house-list button opens a Weex page for the spinner's current city. The
 * language button toggles the stored language between zh and en, then restarts the app from the
 * splash screen.
 */
package com.torrarel.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.SplashActivity;
import com.torrarel.activity.WeexActicity;
import com.torrarel.adapter.MySpinnerAdapter;
import com.torrarel.bean.HomeIndexBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.control.HomeControl;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;

import java.lang.reflect.Type;

public class HomeFragment extends BaseFragment {

    /**
     * Set only from the first city when the home data loads; choosing another city in the spinner
     * does not update these two fields in this class.
     */
    public static String cityId;
    public static String cityName;
    private SimpleDraweeView home_bg;
    private Spinner spinner;
    private LinearLayout all_list;
    private Button switch_language;

    @Override
    protected void initData() {
        CommonRequest request = new CommonRequest(getContext());
        // The anonymous TypeToken subclass keeps the generic type at runtime, so the response can
        // be parsed with HomeIndexBean as its data; the cast in the callback relies on that.
        Type type = new TypeToken<ResponseBaseResult<HomeIndexBean>>() {
        }.getType();
        request.requestByMap("/home/index", null, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                if (isSucceed) {
                    HomeIndexBean bean = (HomeIndexBean) responseResult.getData();

                    // With null data nothing is drawn, and the static city fields keep whatever
                    // they held before.
                    if (bean != null) {
                        home_bg.setImageURI(bean.getBgImg());
                        spinner.setAdapter(new MySpinnerAdapter(getContext(), bean.getCitys()));
                        HomeControl.bindView(getContext(), all_list, bean.getExplore());
                        // Right after setAdapter a non-empty spinner selects position 0, so with
                        // cities A and B this stores A's id and name.
                        cityId = bean.getCitys().get(spinner.getSelectedItemPosition()).getId();
                        cityName = bean.getCitys().get(spinner.getSelectedItemPosition()).getCity();
                    }
                } else {
                    // On failure the response message is shown as a toast; any exception thrown
                    // while showing it is swallowed and nothing else happens.
                    try {
                        Toast.makeText(getContext(), responseResult.getMsg(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }

                }
            }
        }, type);
    }

    @Override
    protected void initView() {
        home_bg = (SimpleDraweeView) findViewById(R.id.home_bg);
        spinner = (Spinner) findViewById(R.id.spinner);
        all_list = (LinearLayout) findViewById(R.id.all_list);
        switch_language = (Button) findViewById(R.id.change_language_btn);

        // The label names the current language first; any stored value other than zh counts as
        // English.
        if (UserInfoPreUtils.getInstance(getContext()).getLanguage().equals("zh")) {
            switch_language.setText("中文/EN");
        } else {
            switch_language.setText("EN/中文");
        }


        findViewById(R.id.find_house_text_bg).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), WeexActicity.class);
                    intent.putExtra("LoadFile", "houseList.js");
                    intent.putExtra("title", getString(R.string.houseList));
                    // Uses the spinner's live selection, not the static cityId, so a later city
                    // choice is followed; if nothing is selected the cast gives null, getId
                    // throws, and the empty catch cancels the navigation.
                    intent.putExtra("city", ((HomeIndexBean.Citys) spinner.getSelectedItem()).getId());
                    startActivity(intent);
                }catch (Exception e){

                }
            }
        });

        switch_language.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final  AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(),R.style.Base_Theme_AppCompat_Dialog_Alert);
                dialog.setTitle("切换语言");
                dialog.setMessage("切换语言后 \nApp会重启");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface mdialog, int which) {
                        mdialog.dismiss();
                        // Any value other than zh becomes zh, matching the label rule in initView.
                        if (UserInfoPreUtils.getInstance(getContext()).getLanguage().equals("zh")) {
                            UserInfoPreUtils.getInstance(getContext()).setLanguage("en");
                        }else {
                            UserInfoPreUtils.getInstance(getContext()).setLanguage("zh");
                        }

                        // The splash screen is started in a new task that clears the current one,
                        // and only then is the process ended; the app comes back up with the new
                        // language already saved.
                        Intent intent = new Intent(getContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


    }


    /**
     * Layout inflated for this fragment; the ids looked up in initView must exist in it.
     */
    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_home;
    }

}
