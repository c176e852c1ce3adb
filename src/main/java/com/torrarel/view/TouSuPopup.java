/*
 * Prepares a dialog listing four report reasons from string resources, one chosen at a time, and
 * on confirm sends the chosen reason with the target id to the report endpoint. The choice lives
 * in the content field, which the item listener updates and commit reads; callers display the
 * dialog through the inherited show().
 */
package com.torrarel.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;

import java.lang.reflect.Type;
import java.util.HashMap;

public class TouSuPopup  extends AlertDialog.Builder {
    private Context  mContext;
    private String content;
    private String otherId;

    public TouSuPopup(Context context,String id) {
        super(context);
        mContext = context;
        otherId=id;
        init(context);
    }


    private void init(final Context context) {
        final  String[] items =new String[]{context.getString(R.string.a71),
                context.getString(R.string.a72),
                context.getString(R.string.a73),
                context.getString(R.string.a74)
        };
        setTitle(R.string.a70);
        // Matches the preselected index 0, so confirming without tapping sends the first reason.
        content=items[0];
        setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index into items, 0 to 3.
                content=items[which];
            }
        });
        this.setNegativeButton(context.getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed first; the request then runs with content and otherId as
                // they stand.
                dialog.dismiss();
                commit();
            }
        }).create();
    }



    private void commit(){
        HashMap<String,String> data=new HashMap<>();
        data.put("content",content);
        data.put("otherId",otherId);
        Type type = new TypeToken<ResponseBaseResult>(){}.getType();
        new CommonRequest(mContext).requestByMap("/user/operationReport", data, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean result, ResponseBaseResult responseBaseResult) {
                // Only success shows the a75 toast; a failure shows nothing.
                if (result){
                    Toast.makeText(mContext,R.string.a75,Toast.LENGTH_SHORT).show();
                }
            }
        }, type);
    }
}
