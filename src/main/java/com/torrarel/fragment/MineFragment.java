/*
 * Shows the "mine" tab: the signed-in user's avatar, name and introduction, a line of text from
 * the user detail, and entry rows to other screens. initData requests /user/getUserDetail once.
 * onResume runs on every return to the tab, so it reloads /user/getUserInfo and
 * /house/getUserIsRelease each time, or clears the profile views when no user id is stored. Every
 * row except Q&A first checks for a non-empty stored user id; without one it shows the a27 toast
 * and opens phone login instead. Responses write into views and fields bound in initView, so
 * initView must run first.
 */
package com.torrarel.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.RentingApplication;
import com.torrarel.activity.WebActivity;
import com.torrarel.activity.WeexActicity;
import com.torrarel.activity.apply.MyApplyActivity;
import com.torrarel.activity.house.MyFaBuHouseActivity;
import com.torrarel.activity.house.YouHuiTicketActivity;
import com.torrarel.activity.login.PhoneLoginActivity;
import com.torrarel.activity.set.SetingActivity;
import com.torrarel.activity.tixian.MoneyManageActivity;
import com.torrarel.bean.GetUserDetailBean;
import com.torrarel.bean.GetUserInfoBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;

import java.lang.reflect.Type;

/**
 * 我的
 */

public class MineFragment extends BaseFragment {

    private SimpleDraweeView head_portrait;
    private TextView name, des;
    /**
     * Latest profile from /user/getUserInfo, replaced on each onResume while a user id is stored.
     * Being public and static, other classes can read it; the logged-out branch clears the views
     * but leaves this value as it was.
     */
    public static  GetUserInfoBean bean;
    /**
     * Stays null until the getUserDetail response arrives; before that, the publish-house row
     * opens its screen without the number extra.
     */
    private GetUserDetailBean detailBean;
    private TextView person_text;

    @Override
    protected void initData() {
        // Only a null id skips this request; an empty id still sends it, while the click handlers
        // and onResume treat an empty id as logged out.
        if (UserInfoPreUtils.getInstance(getActivity()).getUsetId() != null) {
            Type type = new TypeToken<ResponseBaseResult<GetUserDetailBean>>() {
            }.getType();
            new CommonRequest(getActivity()).requestByMap("/user/getUserDetail", null, new CommonRequest.RequestCallListener() {
                @Override
                public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                    if (isSucceed) {
                        detailBean = (GetUserDetailBean) responseResult.getData();
                        // Looked up again if the callback arrives before initView has assigned the
                        // view.
                        if (person_text == null)
                            person_text = (TextView) findViewById(R.id.person_text);

                        // Non-empty data text shows the a61 string; empty or null data text clears
                        // the line.
                        if (!TextUtils.isEmpty(detailBean.getDataText())) {
                            person_text.setText(getString(R.string.a61));
                        } else {
                            person_text.setText("");
                        }

                        // This class only ever sets the flag to true, and only when the data text
                        // is empty; a later non-empty result does not reset it.
                        if (TextUtils.isEmpty(detailBean.getDataText())) {
                            RentingApplication.isDataDone = true;
                        }
                    }
                }
            }, type);
        }

    }

    @Override
    protected void initView() {
        head_portrait = (SimpleDraweeView) findViewById(R.id.head_portrait);
        name = (TextView) findViewById(R.id.name);
        des = (TextView) findViewById(R.id.des);
        person_text = (TextView) findViewById(R.id.person_text);


        // Q&A needs no login and opens the web page with the key qa.
        findViewById(R.id.q_a).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("htmlString", "qa");
                startActivity(intent);
            }
        });

        findViewById(R.id.fabu_house).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(UserInfoPreUtils.getInstance(getContext()).getUsetId())) {
                    Intent intent = new Intent(getActivity(), MyFaBuHouseActivity.class);
                    // The count of unfinished releases from the detail response is passed only
                    // once that response has loaded.
                    if (detailBean != null)
                        intent.putExtra("number", detailBean.getMyReleaseNotComplete());
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getString(R.string.a27), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getActivity(), PhoneLoginActivity.class));
                }
            }
        });

        findViewById(R.id.shenqing_rl).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(UserInfoPreUtils.getInstance(getContext()).getUsetId())) {
                    Intent intent = new Intent(getActivity(), MyApplyActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getString(R.string.a27), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getActivity(), PhoneLoginActivity.class));
                }
            }
        });

        findViewById(R.id.money_manage).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(UserInfoPreUtils.getInstance(getContext()).getUsetId())) {
                    startActivity(new Intent(getActivity(), MoneyManageActivity.class));
                } else {
                    Toast.makeText(getContext(), getString(R.string.a27), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getActivity(), PhoneLoginActivity.class));
                }

            }
        });

        findViewById(R.id.set_rl).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(UserInfoPreUtils.getInstance(getContext()).getUsetId())) {
                    Intent intent = new Intent(getActivity(), SetingActivity.class);

                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getString(R.string.a27), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getActivity(), PhoneLoginActivity.class));
                }
            }
        });

        findViewById(R.id.ticket_rl).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(UserInfoPreUtils.getInstance(getContext()).getUsetId())) {
                    Intent intent = new Intent(getActivity(), YouHuiTicketActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getString(R.string.a27), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getActivity(), PhoneLoginActivity.class));
                }
            }
        });

        findViewById(R.id.header_rl).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(UserInfoPreUtils.getInstance(getContext()).getUsetId())) {
                    Intent intent = new Intent(getActivity(), WeexActicity.class);
                    intent.putExtra("LoadFile", "userDetail.js");
                    intent.putExtra("title", getString(R.string.a56));
                    // Passes the signed-in user's own id as otherUserId, so the user-detail page
                    // shows this user.
                    intent.putExtra("otherUserId",UserInfoPreUtils.getInstance(getActivity()).getUsetId());
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getString(R.string.a27), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getActivity(), PhoneLoginActivity.class));
                }
            }
        });

        findViewById(R.id.data_rl).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(UserInfoPreUtils.getInstance(getContext()).getUsetId())) {
                    Intent intent = new Intent(getActivity(), WeexActicity.class);
                    // Opens the edit page with only a title and no user id; it is the same title
                    // as the user-detail page.
                    intent.putExtra("LoadFile", "edit.js");
                    intent.putExtra("title", getString(R.string.a56));
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getString(R.string.a27), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getActivity(), PhoneLoginActivity.class));
                }
            }
        });
    }


    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the profile refreshes after returning from login or edit
        // screens.
        if (UserInfoPreUtils.getInstance(getActivity()).getUsetId() != null && UserInfoPreUtils.getInstance(getActivity()).getUsetId().length() > 0) {
            Type type = new TypeToken<ResponseBaseResult<GetUserInfoBean>>() {
            }.getType();
            new CommonRequest(getActivity()).requestByMap("/user/getUserInfo", null, new CommonRequest.RequestCallListener() {
                @Override
                public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                    if (isSucceed) {
                        bean = (GetUserInfoBean) responseResult.getData();
                        head_portrait.setImageURI(bean.getAvatar());
                        name.setText(bean.getName());
                        des.setText(bean.getIntroduce());
                    }
                }
            }, type);
        } else {
            // Logged-out state: default avatar and empty name and introduction.
            head_portrait.setImageResource(R.mipmap.head_portrait);
            name.setText("");
            des.setText("");
        }

        if (UserInfoPreUtils.getInstance(getActivity()).getUsetId() != null && UserInfoPreUtils.getInstance(getActivity()).getUsetId().length() > 0) {
            // Uses the raw ResponseBaseResult type because the data here is a single boolean, not
            // a bean.
            Type type = new TypeToken<ResponseBaseResult>() {
            }.getType();
            new CommonRequest(getActivity()).requestByMap("/house/getUserIsRelease", null, new CommonRequest.RequestCallListener() {
                @Override
                public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                    if (isSucceed) {
                        // The cast unboxes a Boolean; data that is null or of another type throws
                        // here.
                        boolean isRelease = (boolean) responseResult.getData();
                        if (!isRelease) {
                            // The publish hint shows only when the user has not released a house;
                            // INVISIBLE hides it but keeps its space in the layout.
                            findViewById(R.id.fabu_info).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.fabu_info).setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }, type);
        }
    }

}
