/*
 * Shows a full-width share prompt whose share button the caller wires and whose close button
 * dismisses it. When opened through the Window overload of showAtLocation, it remembers that host
 * window and dims it to alpha 0.7; the close button and the dismiss listener set it back to 1.
 */
package com.torrarel.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrarel.R;

public class HouseShareTipView  extends PopupWindow {

    private TextView title,content;

    private Button share_btn,close_btn;

    public HouseShareTipView(Context context) {

        super(context);
        init(context);
    }

    /**
     * Only the share button takes this listener, and it does not dismiss the popup, so the
     * listener must do that itself.
     */
    public void setClickListener(View.OnClickListener clickListener){
        share_btn.setOnClickListener(clickListener);
    }


    private void init(Context context){
        View rootView = LayoutInflater.from(context).inflate(R.layout.house_share_tip, null);
        title= rootView.findViewById(R.id.titleTV);
        content= rootView.findViewById(R.id.contentTV);
        share_btn= rootView.findViewById(R.id.share_btn);
        close_btn= rootView.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The check covers a popup shown without the Window overload, where nothing was
                // dimmed.
                if (window!=null){
                    setBackgroundAlpha(1f);
                }
            }
        });
        setContentView(rootView);
        //设置宽高
        this.setWidth    (ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight    (ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (window!=null){
                    setBackgroundAlpha(1f);
                }
            }
        });
    }

    /**
     * Stays null until showAtLocation with a Window succeeds.
     */
    private Window window ;


    public void  showAtLocation (View parent, int gravity, int x, int y, Window window) {
        // An inactive window gets nothing: the popup stays hidden and no dimming happens.
        if (window.isActive()){
            super.showAtLocation(parent, gravity, x, y);
            this.window=window;
            setBackgroundAlpha(0.7f);
        }

    }


    /**
     *设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha)
    {
        // window must already be set, as it is read without a check. Only exactly 1 clears
        // FLAG_DIM_BEHIND; any other value, such as 0.7, fades the host window and adds the dim,
        // and setAttributes applies the changed params.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        if (bgAlpha == 1)
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        else
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

}
