/*
 * Binds one published-house row in MyFaBuHouseActivity's list. It fills texts, up to three photos,
 * status labels and one inflated sub-view per applicant, then wires click handlers. A click either
 * starts another screen through an Intent or sends a request through CommonRequest to a house
 * endpoint. Each request callback calls activity.initData() whether or not it succeeded, so the
 * list reloads after every server-side change. Deleting a house first asks for confirmation in a
 * dialog. Many views are set in both branches of a condition because a holder's views keep
 * whatever the previous row left in them.
 */
package com.torrarel.control;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.RentingApplication;
import com.torrarel.activity.WeexActicity;
import com.torrarel.activity.house.HouseCertificationActicity;
import com.torrarel.activity.house.MyFaBuHouseActivity;
import com.torrarel.activity.qianyue.ContractDesActivity;
import com.torrarel.activity.set.FeedbackActivity;
import com.torrarel.adapter.RecyclerViewHolder;
import com.torrarel.bean.GetMyHouseReleaseBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;
import com.torrarel.sp.UserInfoPreUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MyFabuControl {
    /**
     * Runs once per bound row, with all values taken from bean. The activity and bean are final so
     * that the anonymous listeners act on this row's house, and the activity is also the callback
     * target that refreshes the list.
     */
    public static void bindView(final MyFaBuHouseActivity activity, RecyclerViewHolder holder, int pos, final GetMyHouseReleaseBean bean) {
        holder.setText(R.id.create,bean.getCreate());
        holder.setText(R.id.jiage,bean.getRent());
        holder.setText(R.id.address,bean.getAddress());
        // Kept in a local because its visibility is decided twice: first by isOperationDelete
        // further down, then possibly forced visible again by an applicant whose status is 5.
        final ImageView delete = holder.getView(R.id.delete);
        // Container that receives one inflated child per entry of the apply list. It is emptied
        // before being refilled.
        LinearLayout applyPersonLL = holder.getView(R.id.apply_person);


        //认证按钮
        if(bean.getStatus() == 2){
            // The certification button is shown only when the row status is 2. Its click listener
            // below is attached in every case.
            holder.getView(R.id.renzheng).setVisibility(View.VISIBLE);
        }else {
            holder.getView(R.id.renzheng).setVisibility(View.GONE);
        }

        holder.getView(R.id.renzheng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the certification screen with the house id and the authPay value from the
                // bean.
                Intent intent = new Intent(activity,HouseCertificationActicity.class);
                intent.putExtra("id",bean.getId());
                intent.putExtra("authPay",bean.getAuthPay());
                activity.startActivity(intent);
            }
        });


        holder.getView(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the application context rather than the activity, which is why
                // FLAG_ACTIVITY_NEW_TASK is set. Android requires that flag when an activity is
                // launched from a non-activity context. The Weex screen loads release.js to edit
                // this house.
                Intent intent = new Intent(RentingApplication.context,WeexActicity.class);
                intent.putExtra("LoadFile","release.js");
                intent.putExtra("title",activity.getString(R.string.update_data));
                intent.putExtra("online","fabuhouse");
                intent.putExtra("houseId",bean.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RentingApplication.context.startActivity(intent);

            }
        });

        holder.getView(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button toggles the house: houseStatus 1 calls openHouse and 2 calls
                // closeHouse. Any other value does nothing. The label set further down follows the
                // same two values.
                if(bean.getHouseStatus() == 1){
                    openHouse(activity,bean.getId());
                }else if(bean.getHouseStatus() == 2){
                    closeHouse(activity,bean.getId());
                }
            }
        });

        holder.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is removed here; deleteHouse only shows a confirmation dialog, and the
                // request is sent from its positive button.
                deleteHouse(activity,bean.getId());
            }
        });






        //状态
        switch (bean.getStatus()){
            // Maps status 1 to 5 onto label strings. Values outside that range set no text in this
            // switch.
            case 1:
                holder.setText(R.id.status,activity.getString(R.string.n16));
                break;
            case 2:
                holder.setText(R.id.status,activity.getString(R.string.n17));
                break;
            case 3:
                holder.setText(R.id.status,activity.getString(R.string.n18));
                break;
            case 4:
                holder.setText(R.id.status,activity.getString(R.string.n19));
                break;
            case 5:
                holder.setText(R.id.status,activity.getString(R.string.n20));
                break;
        }

        //开关按钮和状态
        if(bean.getHouseStatus() == 1){
            // Runs after the switch, so houseStatus 1 overrides whatever status label the switch
            // chose, replacing it with the same text used for status 5. Moving this block above
            // the switch would let the switch win.
            holder.setText(R.id.close,activity.getString(R.string.n5));
            holder.setText(R.id.status,activity.getString(R.string.n20));
        }else if(bean.getHouseStatus() == 2){
            holder.setText(R.id.close,activity.getString(R.string.n4));
        }

        if(bean.getIsOperation() == 0){
            // The operation bar is hidden for isOperation 0 and shown for 1.
            holder.getView(R.id.operation_ll).setVisibility(View.GONE);
        }else if(bean.getIsOperation() ==1){
            holder.getView(R.id.operation_ll).setVisibility(View.VISIBLE);
        }

        // Up to three image slots are filled from the first three URLs. Empty entries and the
        // literal string "null" leave their slot empty.
        if(bean.getImgs().size()>0 && !TextUtils.isEmpty(bean.getImgs().get(0)) && !(bean.getImgs().get(0).equals("null"))){
            SimpleDraweeView image1 = holder.getView(R.id.image1);
            image1.setImageURI(bean.getImgs().get(0));
        }else {
            ((SimpleDraweeView)holder.getView(R.id.image1)).setImageURI((String) null);
        }
        if(bean.getImgs().size()>1 && !TextUtils.isEmpty(bean.getImgs().get(1)) && !(bean.getImgs().get(1).equals("null"))){
            SimpleDraweeView image2 = holder.getView(R.id.image2);
            image2.setImageURI(bean.getImgs().get(1));
        }else {
            ((SimpleDraweeView)holder.getView(R.id.image2)).setImageURI((String) null);
        }
        if(bean.getImgs().size()>2 && !TextUtils.isEmpty(bean.getImgs().get(2)) && !(bean.getImgs().get(2).equals("null"))){
            SimpleDraweeView image3 = holder.getView(R.id.image3);
            image3.setImageURI(bean.getImgs().get(2));
        }else {
            ((SimpleDraweeView)holder.getView(R.id.image3)).setImageURI((String) null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere else on the row opens the house detail page (houseDetail.js) in
                // the Weex screen, with the share tip enabled.
                Intent intent = new Intent(activity,WeexActicity.class);
                intent.putExtra("LoadFile","houseDetail.js");
                intent.putExtra("title",activity.getString(R.string.n22));
                intent.putExtra("houseId",bean.getId());
                intent.putExtra("isShowShareTip",true);
                activity.startActivity(intent);
            }
        });

        // Initial delete visibility. The applicant loop below can still turn it on for status 5.
        if(bean.getIsOperationDelete() == 1){
            delete.setVisibility(View.VISIBLE);
        }else {
            delete.setVisibility(View.GONE);
        }

        // Without this, each rebind of a reused holder would append another copy of the applicant
        // views.
        applyPersonLL.removeAllViews();

        for (int i=0;i<bean.getApplyList().size();i++){
            final GetMyHouseReleaseBean.ApplyList apply = bean.getApplyList().get(i);
            // Inflated with no parent, so the root layout parameters written in the item XML are
            // not applied; addView below supplies the container's defaults.
            View applyPerson = LayoutInflater.from(activity).inflate(R.layout.item_item_apply_person,null);
            SimpleDraweeView head = applyPerson.findViewById(R.id.head_portrait);
            head.setImageURI(apply.getAvatar());
            // Gender "2" or "Female" shows the woman icon. Anything else clears the icon so it
            // does not carry over.
            if(apply.getGender().equals("2") || apply.getGender().equals("Female")){
                ImageView sex = applyPerson.findViewById(R.id.sex);
                sex.setImageResource(R.mipmap.woman);
            }else {
                ImageView sex = applyPerson.findViewById(R.id.sex);
                sex.setImageDrawable(null);
            }
            TextView name = applyPerson.findViewById(R.id.name);
            name.setText(apply.getName());
            TextView language = applyPerson.findViewById(R.id.language);
            // Each language is prepended to the current text, so the list comes out reversed. For
            // example, ["A","B"] gives "A " after the first pass and "B A " after the second.
            for (int j = 0;j<apply.getLanguage().size();j++){
                language.setText(apply.getLanguage().get(j)+" "+language.getText().toString());
            }
            TextView end_time = applyPerson.findViewById(R.id.end_time);
            end_time.setText(apply.getLoginTime());
            TextView yajin = applyPerson.findViewById(R.id.yajin);
            yajin.setText(apply.getDeposit());
            TextView enter_time = applyPerson.findViewById(R.id.enter_time);
            enter_time.setText(apply.getOccupyTime());
            TextView out_time = applyPerson.findViewById(R.id.out_time);
            out_time.setText(apply.getQuitTime());

            Button btn1 = applyPerson.findViewById(R.id.btn1);
            Button btn2 = applyPerson.findViewById(R.id.btn2);

            // Button labels depend on applicant status. btn2 always gets n6 for statuses 1 to 5,
            // and status 5 also forces the house delete button visible. Other statuses leave the
            // labels from the layout.
            if(apply.getStatus() == 1){
                btn1.setText(activity.getString(R.string.n11));
                btn2.setText(activity.getString(R.string.n6));
            }else if(apply.getStatus() == 2 || apply.getStatus() == 3){
                btn1.setText(activity.getString(R.string.n12));
                btn2.setText(activity.getString(R.string.n6));
            }else if(apply.getStatus() == 4){
                btn1.setText(activity.getString(R.string.n13));
                btn2.setText(activity.getString(R.string.n6));
            }else if(apply.getStatus() == 5){
                btn1.setText(activity.getString(R.string.n15));
                btn2.setText(activity.getString(R.string.n6));
                delete.setVisibility(View.VISIBLE);
            }

            // The applicant is stored as the button's tag, and the listener reads it back from the
            // clicked view rather than from the loop variable.
            btn1.setTag(apply);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GetMyHouseReleaseBean.ApplyList nBean = (GetMyHouseReleaseBean.ApplyList) view.getTag();

                    // Status 1 rejects the application and 2 or 3 return the deposit, both through
                    // requests that reload the list. Status 4 opens feedback about the applicant's
                    // user for this house. Status 5 has no action.
                    if(nBean.getStatus() == 1){
                        houseOperationReject(activity,nBean.getApplyId());
                    }else    if(nBean.getStatus() == 2 || nBean.getStatus() == 3){
                        houseOperationReturnDeposit(activity,nBean.getHouseId(),nBean.getApplyId());
                    }else if(nBean.getStatus() == 4){
                        Intent intent = new Intent(activity,FeedbackActivity.class);
                        intent.putExtra("houseId",nBean.getHouseId());
                        intent.putExtra("otherId",nBean.getUserId());
                        activity.startActivity(intent);
                    }
                }
            });

            btn2.setTag(apply);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GetMyHouseReleaseBean.ApplyList nBean = (GetMyHouseReleaseBean.ApplyList) view.getTag();

                        // Builds the contract page URL from the logged-in user id, the house, the
                        // stay dates, the application id and the app language. Each parameter is
                        // followed by "&" except the last one, lang.
                        StringBuffer sb = new StringBuffer();
                        sb.append("https://www.housing-service.example//index/app/contract?");
                        sb.append("userId="+ UserInfoPreUtils.getInstance(activity).getUsetId() +"&");
                        sb.append("houseId="+ nBean.getHouseId() +"&");
                        sb.append("occupyTime="+nBean.getOccupyTime()+"&");
                        sb.append("quitTime="+nBean.getQuitTime()+"&");
                        sb.append("applyId="+nBean.getApplyId()+"&");
                        sb.append("lang="+ UserInfoPreUtils.getInstance(activity).getLanguage());

                        Intent intent = new Intent(activity,ContractDesActivity.class);
                        intent.putExtra("url",sb.toString());
                        // isShow is 2 for a pending application (status 1) and 0 otherwise. The
                        // captured apply is the same object as the tag read into nBean.
                        if(apply.getStatus() == 1){
                            intent.putExtra("isShow",2);
                        }else {
                            intent.putExtra("isShow",0);
                        }
                        intent.putExtra("applyId",nBean.getApplyId());
                        activity.startActivity(intent);
                }
            });

            // Only added after all fields and listeners are set, one child per applicant, in list
            // order.
            applyPersonLL.addView(applyPerson);
        }
    }

    /**
     * Posts houseId and applyId to the deposit-return endpoint. The callback ignores isSucceed and
     * responseResult and always reloads through initData.
     */
    private static void houseOperationReturnDeposit(final MyFaBuHouseActivity activity, String houseId, String applyId) {
        // The TypeToken gives CommonRequest the type to parse the response into.
        Type type = new TypeToken<ResponseBaseResult>() {
        }.getType();
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("houseId",houseId);
        hashMap.put("applyId",applyId);

        new CommonRequest(activity).requestByMap("/house/operationReturnDeposit", hashMap, new CommonRequest.RequestCallListener() {

            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                activity.initData();
            }
        }, type);
    }

    /**
     * Sends only the application id to the reject endpoint, then reloads the list whatever the
     * outcome.
     */
    private static void houseOperationReject(final MyFaBuHouseActivity activity, String applyId) {
        Type type = new TypeToken<ResponseBaseResult>() {
        }.getType();
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("applyId",applyId);

        new CommonRequest(activity).requestByMap("/house/operationReject", hashMap, new CommonRequest.RequestCallListener() {

            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                activity.initData();
            }
        }, type);
    }

    /**
     * Called for houseStatus 2. Posts the house id to the close endpoint and then reloads the
     * list.
     */
    private static void closeHouse(final MyFaBuHouseActivity activity, String houseId) {
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("houseId",houseId);

        Type type = new TypeToken<ResponseBaseResult>() {
        }.getType();
        new CommonRequest(activity).requestByMap("/house/operationClose", hashMap, new CommonRequest.RequestCallListener() {

            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                activity.initData();
            }
        }, type);
    }

    /**
     * Called for houseStatus 1. Posts the house id to the open endpoint and then reloads the list.
     */
    private static void openHouse(final MyFaBuHouseActivity activity, String houseId) {
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("houseId",houseId);

        Type type = new TypeToken<ResponseBaseResult>() {
        }.getType();
        new CommonRequest(activity).requestByMap("/house/operationOpen", hashMap, new CommonRequest.RequestCallListener() {

            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                activity.initData();
            }
        }, type);
    }




    /**
     * The delete request is sent only from the dialog's confirm button. Cancel only dismisses, so
     * no request is made.
     */
    private static void deleteHouse(final MyFaBuHouseActivity activity, final String houseId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity,R.style.Base_Theme_AppCompat_Dialog_Alert);
        dialog.setTitle(activity.getString(R.string.delete_house_msg));
        dialog.setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the request starts. The list refresh happens
                // later, in the callback.
                dialog.dismiss();
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("houseId",houseId);

                Type type = new TypeToken<ResponseBaseResult>() {
                }.getType();
                new CommonRequest(activity).requestByMap("/house/delete", hashMap, new CommonRequest.RequestCallListener() {

                    @Override
                    public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                        // Reloads even if deletion failed, so the row reflects the server's
                        // current state.
                        activity.initData();
                    }
                }, type);
            }
        });
        dialog.setNegativeButton(activity.getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Nothing is sent until the user picks a button.
        dialog.show();
    }

}
