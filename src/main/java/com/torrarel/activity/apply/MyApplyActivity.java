/*
 * Lists the results of the /house/getMyApply request in a paged XRecyclerView, where each row can
 * be deleted, opened, or acted on through its button. initData starts a fetch, getData posts the
 * pn counter and either replaces or extends the shared lists field, and initAdapter builds the
 * adapter once and only notifies it afterwards. A row button passes that row's button status and
 * applyId to commitOperate, which may open feedback, confirm and send /house/applyReturnDeposit,
 * or first fetch a message through getMsg and confirm through yajinOut. findView must run before
 * initData, since every path touches recyclerView.
 */
package com.torrarel.activity.apply;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.activity.WeexActicity;
import com.torrarel.activity.qianyue.ContractDesActivity;
import com.torrarel.activity.set.FeedbackActivity;
import com.torrarel.adapter.BaseRecyclerAdapter;
import com.torrarel.adapter.RecyclerViewHolder;
import com.torrarel.bean.HouseGetMyApplyBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 我的申请
 */
public class MyApplyActivity extends BaseActivity {

    /**
     * The paged list view; its listener, progress styles and adapter are all set in initData and
     * initAdapter.
     */
    private XRecyclerView recyclerView;
    /**
     * Counter sent as the pn request parameter. It starts at 1, is reset to 1 on each refresh or
     * reload, is raised by one for each load more, and is lowered again when that load fails.
     */
    private int pn = 1;
    /**
     * Null until the first successful fetch. A refresh replaces it, load more appends to it, and
     * deleteApply removes from it; the adapter delegate reads this same field.
     */
    private ArrayList<HouseGetMyApplyBean> lists;
    private BaseRecyclerAdapter baseRecyclerAdapter;
    /**
     * Layout shown instead of the list when the fetched list is null or empty, and hidden
     * otherwise.
     */
    private LinearLayout shenqing_house_ll;

    @Override
    public void initData() {
        // Starts the first fetch as a refresh, so the result replaces lists rather than being
        // appended to it.
        getData(false);
//        设置recycleview的布局（线性，网格线性）
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
//        设置listener
        recyclerView.setLoadingListener(loadingListener);
//        设置刷新progress的样式
        recyclerView.setRefreshProgressStyle(3);
//        设置加载更多progress的样式
        recyclerView.setLoadingMoreProgressStyle(4);
        // The same title is set again each time initData reruns after a deposit request.
        setTitle(getString(R.string.h3));
    }

    @Override
    public void findView() {
        // Both views must be found here before initData or any request callback uses them.
        recyclerView = findViewById(R.id.recyclerView);
        shenqing_house_ll = findViewById(R.id.shenqing_house_ll);
    }

    /**
     * 获取数据
     */
    private void getData(final boolean isLoad) {
        // Gson needs the full generic type, captured by this anonymous TypeToken subclass, to turn
        // the response data into a list of HouseGetMyApplyBean.
        Type type = new TypeToken<ResponseBaseResult<ArrayList<HouseGetMyApplyBean>>>() {
        }.getType();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pn", "" + pn);
        // The callback decides by isLoad whether the new data is appended (load more) or replaces
        // the list (refresh). In both cases it ends the matching progress indicator of the list
        // view.
        new CommonRequest(this).requestByMap("/house/getMyApply", hashMap, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                try {
                    if (isSucceed) {
                        if (isLoad) {
                            // Load more keeps the rows already shown and adds the new page after
                            // them. The loading indicator is then cleared.
                            lists.addAll((ArrayList<HouseGetMyApplyBean>) responseResult.getData());
                            recyclerView.loadMoreComplete();
                        } else {
                            // A refresh drops all earlier rows and takes the server list as the
                            // new contents.
                            lists = (ArrayList<HouseGetMyApplyBean>) responseResult.getData();
                            recyclerView.refreshComplete();
                        }
                        // Runs after lists is updated so that a new or notified adapter sees the
                        // new rows.
                        initAdapter();
                        // For example, an empty page on refresh leaves lists empty, so the empty
                        // layout is shown and the list is hidden.
                        if (lists != null && lists.size() > 0) {
                            shenqing_house_ll.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            shenqing_house_ll.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else if (isLoad) {
                        // The failed page is asked for again by the next load more.
                        pn--;
                        recyclerView.loadMoreComplete();
                    } else {
                        // A failed refresh only stops the spinner and keeps the rows already
                        // shown.
                        recyclerView.refreshComplete();
                    }
                } catch (Exception e) {
                    // Any exception in handling the response, such as a failed cast of the data,
                    // is printed and the screen keeps its current state.
                    e.printStackTrace();
                }
            }
        }, type);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // The adapter is built only on the first successful fetch. Later fetches reuse it and just
        // notify it.
        if (baseRecyclerAdapter == null) {
            baseRecyclerAdapter = new BaseRecyclerAdapter(this, new BaseRecyclerAdapter.Delegate() {
                @Override
                public List getData() {
                    // Returns the lists field as it is at each call, so a list replaced by a
                    // refresh is the one the adapter gets when it next asks.
                    return lists;
                }

                @Override
                public int getLayoutId(ViewGroup parent, int viewType) {
                    return R.layout.item_my_shenqing;
                }

                @Override
                public void bindView(RecyclerViewHolder holder, final int position, final Object o) {
                    // The row position is stored on the row view as its tag.
                    holder.itemView.setTag(position);
                    final HouseGetMyApplyBean bean = (HouseGetMyApplyBean) o;
                    SimpleDraweeView head = holder.getView(R.id.head);
                    head.setImageURI(bean.getHouseInfo().getAvatar());
                    holder.setText(R.id.name, bean.getHouseInfo().getName());
                    // The language text is cleared first, because reused rows still hold text from
                    // their last binding.
                    holder.setText(R.id.language, "");
                    for (int i = 0; i < bean.getHouseInfo().getLanguage().size(); i++) {
                        TextView languageView = holder.getTextView(R.id.language);
                        // Each language is put in front of the text built so far. For example, [A,
                        // B] gives "A " after the first pass and "B A " after the second, so the
                        // languages appear in reverse order.
                        holder.setText(R.id.language, bean.getHouseInfo().getLanguage().get(i) + " " + languageView.getText().toString());
                    }

                    // The delete icon is shown only when getIsOperationDelete is 1.
                    if (bean.getIsOperationDelete() == 1) {
                        holder.getImageView(R.id.delete).setVisibility(View.VISIBLE);
                    } else {
                        holder.getImageView(R.id.delete).setVisibility(View.GONE);
                    }
                    // The status picture is made visible first. Statuses 5 and 6 then hide it
                    // again.
                    holder.getImageView(R.id.status).setVisibility(View.VISIBLE);
                    if (bean.getStatus() == 1) {
                        // For statuses 1 and 2, a different picture is chosen when the default
                        // locale's language matches Chinese.
                        if (Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
                            holder.getImageView(R.id.status).setImageResource(R.mipmap.jujue_icon);
                        } else {
                            holder.getImageView(R.id.status).setImageResource(R.mipmap.jujue);
                        }
                    } else if (bean.getStatus() == 2) {
                        if (Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
                            holder.getImageView(R.id.status).setImageResource(R.mipmap.dd_tongguo);
                        } else {
                            holder.getImageView(R.id.status).setImageResource(R.mipmap.dengdai_tongguo);
                        }
                    } else if (bean.getStatus() == 3) {
                        holder.getImageView(R.id.status).setImageResource(R.mipmap.sq_tongguo);
                    } else if (bean.getStatus() == 4) {
                        holder.getImageView(R.id.status).setImageResource(R.mipmap.sq_tuikuang);
                    } else if (bean.getStatus() == 5) {
                        holder.getImageView(R.id.status).setVisibility(View.GONE);
                    } else if (bean.getStatus() == 6) {
                        holder.getImageView(R.id.status).setVisibility(View.GONE);
                    }
                    holder.getImageView(R.id.delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the bean itself along with its id, so deleteApply can remove
                            // this exact row once the server confirms.
                            deleteApply(bean.getApplyId(), bean);
                        }
                    });
                    holder.setText(R.id.jiage, bean.getHouseInfo().getRent());
                    // The deposit is shown with a currency sign in front of it.
                    holder.setText(R.id.yajin, "￥" + bean.getDeposit());
                    holder.setText(R.id.address, bean.getHouseInfo().getAddress());
                    holder.setText(R.id.startDate, bean.getOccupyTime());
                    holder.setText(R.id.endDate, bean.getQuitTime());
                    LabelsView labelsView = holder.getView(R.id.label);
                    labelsView.setLabels(bean.getHouseInfo().getTags());

                    // Image entries that are missing, empty or hold the literal text "null" are
                    // skipped, and their slots are cleared of a reused row's pictures.
                    ((SimpleDraweeView) holder.getView(R.id.image1)).setImageURI((String) null);
                    ((SimpleDraweeView) holder.getView(R.id.image2)).setImageURI((String) null);
                    ((SimpleDraweeView) holder.getView(R.id.image3)).setImageURI((String) null);
                    // For example, with two image entries image1 and image2 are filled, while
                    // image3 stays cleared by the reset above.
                    if (bean.getHouseInfo().getImgs().size() > 0 && !TextUtils.isEmpty(bean.getHouseInfo().getImgs().get(0)) && !bean.getHouseInfo().getImgs().get(0).equals("null")) {
                        SimpleDraweeView image1 = holder.getView(R.id.image1);
                        image1.setImageURI(bean.getHouseInfo().getImgs().get(0));
                    }
                    if (bean.getHouseInfo().getImgs().size() > 1 && !TextUtils.isEmpty(bean.getHouseInfo().getImgs().get(1)) && !bean.getHouseInfo().getImgs().get(1).equals("null")) {
                        SimpleDraweeView image2 = holder.getView(R.id.image2);
                        image2.setImageURI(bean.getHouseInfo().getImgs().get(1));
                    }
                    if (bean.getHouseInfo().getImgs().size() > 2 && !TextUtils.isEmpty(bean.getHouseInfo().getImgs().get(2)) && !bean.getHouseInfo().getImgs().get(2).equals("null")) {
                        SimpleDraweeView image3 = holder.getView(R.id.image3);
                        image3.setImageURI(bean.getHouseInfo().getImgs().get(2));
                    }
                    // The button is set enabled and visible before the status is applied. Without
                    // this, a reused row could keep a hidden or disabled button from an earlier
                    // row.
                    holder.getButton(R.id.btn1).setEnabled(true);
                    holder.getButton(R.id.btn1).setVisibility(View.VISIBLE);
                    // Button status 1 hides the button. Statuses 2 to 6 set its text, and 4 and 6
                    // also disable it; any other value leaves the default state.
                    if (bean.getButtonStatus() == 1) {
                        holder.getButton(R.id.btn1).setVisibility(View.GONE);
                    } else if (bean.getButtonStatus() == 2) {
                        holder.getButton(R.id.btn1).setText(getString(R.string.c7));
                    } else if (bean.getButtonStatus() == 3) {
                        holder.getButton(R.id.btn1).setText(getString(R.string.c8));
                    } else if (bean.getButtonStatus() == 4) {
                        holder.getButton(R.id.btn1).setText(getString(R.string.c9));
                        holder.getButton(R.id.btn1).setEnabled(false);
                    } else if (bean.getButtonStatus() == 5) {
                        holder.getButton(R.id.btn1).setText(getString(R.string.c10));
                    } else if (bean.getButtonStatus() == 6) {
                        holder.getButton(R.id.btn1).setText(getString(R.string.c11));
                        holder.getButton(R.id.btn1).setEnabled(false);
                    }
                    // The status and applyId are stored on the button, and the click reads them
                    // back from these tags.
                    holder.getButton(R.id.btn1).setTag(R.id.btn_status, bean.getButtonStatus());
                    holder.getButton(R.id.btn1).setTag(R.id.apply_id, bean.getApplyId());
                    holder.getButton(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int status = (Integer) view.getTag(R.id.btn_status);
                            String applyId = (String) view.getTag(R.id.apply_id);
                            // The house's houseId and userId come from the bean captured at
                            // binding. The house owner's userId is passed on as otherId.
                            commitOperate(status, applyId, bean.getHouseInfo().getHouseId(), bean.getHouseInfo().getUserId());
                        }
                    });
                    holder.getButton(R.id.btn2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Builds a query string with the stored user id, the row's house,
                            // dates and applyId, and the stored language, then opens
                            // ContractDesActivity with it and isShow set to 0.
                            StringBuffer sb = new StringBuffer();
                            sb.append("https://www.app.example//index/app/contract?");
                            sb.append("userId=" + UserInfoPreUtils.getInstance(getBaseContext()).getUsetId() + "&");
                            // houseId, occupyTime, quitTime and applyId all come from the bound row.
                            sb.append("houseId=" + bean.getHouseInfo().getHouseId() + "&");
                            sb.append("occupyTime=" + bean.getOccupyTime() + "&");
                            sb.append("quitTime=" + bean.getQuitTime() + "&");
                            sb.append("applyId=" + bean.getApplyId() + "&");
                            sb.append("lang=" + UserInfoPreUtils.getInstance(getBaseContext()).getLanguage());
                            Intent intent = new Intent(MyApplyActivity.this, ContractDesActivity.class);
                            intent.putExtra("url", sb.toString());
                            intent.putExtra("isShow", 0);
                            startActivity(intent);
                        }
                    });
//                        条目的点击事件
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the house detail script in WeexActicity for this row's
                            // houseId.
                            Intent intent = new Intent(MyApplyActivity.this, WeexActicity.class);
                            intent.putExtra("LoadFile", "houseDetail.js");
                            intent.putExtra("houseId", bean.getHouseInfo().getHouseId());
                            intent.putExtra("title", getString(R.string.houseList));
                            startActivity(intent);
                        }
                    });
                }
            });
            // Attaching the adapter happens only once, when it is first created.
            recyclerView.setAdapter(baseRecyclerAdapter);
        } else {
            // On later fetches the existing adapter redraws from the updated lists field.
            baseRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除申请
     */
    private void deleteApply(String applyId, final HouseGetMyApplyBean row) {

        // No typed data is expected back, so the raw ResponseBaseResult type is enough.
        Type type = new TypeToken<ResponseBaseResult>() {
        }.getType();
        HashMap<String, String> body = new HashMap<>();
        body.put("applyId", applyId);
        new CommonRequest(this).requestByMap("/house/deleteApply", body, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                // The row leaves the list only once the server has deleted it.
                if (isSucceed) {
                    // Removes the bound bean itself from lists, found through its equals method.
                    lists.remove(row);
                }
                // Runs on both outcomes; after a failure the rows are unchanged and simply
                // redrawn.
                baseRecyclerAdapter.notifyDataSetChanged();
            }
        }, type);
    }

    /**
     * 操作
     */
    private void commitOperate(int status, final String applyId, final String houseId, final String otherId) {
        // Only button statuses 5, 2 and 3 lead anywhere. Any other status passed in does nothing.
        if (status == 5) {
            Intent intent = new Intent(MyApplyActivity.this, FeedbackActivity.class);
            intent.putExtra("houseId", houseId);
            intent.putExtra("otherId", otherId);
            startActivity(intent);
        } else if (status == 2) {
            String msg = getString(R.string.cancol_msg);
            String ok = getString(R.string.c7);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(msg);
            dialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the confirm button sends the request; the cancel button just closes the
                    // dialog.
                    dialog.dismiss();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("applyId", applyId);
                    Type type = new TypeToken<ResponseBaseResult>() {
                    }.getType();
                    new CommonRequest(MyApplyActivity.this).requestByMap("/house/applyReturnDeposit", hashMap, new CommonRequest.RequestCallListener() {
                        @Override
                        public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                            // Reloads through initData, which sets up the list again and fetches
                            // from the first page, as a refresh does.
                            pn = 1;
                            initData();
                        }
                    }, type);
                }
            });
            dialog.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (status == 3) {
            // Status 3 first fetches the dialog text from the server, and getMsg then shows it
            // through yajinOut.
            getMsg(applyId);
        }
    }

    /**
     * 获取提示框信息
     */
    private void getMsg(final String applyId) {
        // The request carries only the applyId, and the reply's data becomes the text of the
        // confirmation dialog.
        Type type = new TypeToken<ResponseBaseResult>() {
        }.getType();
        HashMap<String, String> body = new HashMap<>();
        body.put("applyId", applyId);
        new CommonRequest(this).requestByMap("/house/getReturnDepositMsg", body, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                // Falls back to the local yajin_msg text when there is no data or it converts to an
                // empty string. Otherwise the server text is shown.
                if (responseResult.getData() == null || TextUtils.isEmpty("" + responseResult.getData()))
                    yajinOut(getString(R.string.yajin_msg), applyId);
                else {
                    // The data is turned into text by string concatenation, which uses its
                    // toString form.
                    yajinOut("" + responseResult.getData(), applyId);
                }
            }
        }, type);
    }

    /**
     * 提示框
     */
    private void yajinOut(String msg, final String applyId) {
        // Confirming sends the same /house/applyReturnDeposit request as the status 2 path, and
        // cancelling only closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg);
        dialog.setPositiveButton(getString(R.string.n12), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("applyId", applyId);
                Type type = new TypeToken<ResponseBaseResult>() {
                }.getType();
                new CommonRequest(MyApplyActivity.this).requestByMap("/house/applyReturnDeposit", hashMap, new CommonRequest.RequestCallListener() {
                    @Override
                    public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                        // The list reloads from the first page whether or not the request
                        // succeeded, because isSucceed is not checked here.
                        pn = 1;
                        initData();
                    }
                }, type);
            }
        });
        dialog.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public int getContentView() {
        // Layout resource that holds recyclerView and shenqing_house_ll.
        return R.layout.activity_apply;
    }

    //侦听
    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            // A refresh resets the counter so the fetch replaces the list with the first page.
            pn = 1;
            getData(false);
        }

        @Override
        public void onLoadMore() {
//        加载更多（分页等操作）
            pn++;
            // The counter is raised before the fetch, and getData lowers it again if this load
            // fails.
            getData(true);
        }

    };
}
