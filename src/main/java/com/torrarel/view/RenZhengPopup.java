/*
 * Shows a full-width popup with an amount text and a next button, both filled in by the caller.
 * Opening it through the Window overload of showAtLocation records the host window and dims it to
 * alpha 0.7, and dismissal restores alpha 1 through the dismiss listener; the code wires no close
 * button.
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

public class RenZhengPopup  extends PopupWindow {
    private TextView money;
    private Button next_btn;
    public RenZhengPopup(Context context) {

        super(context);
        init(context);
    }

    /**
     * Shows the string as given; no formatting is applied.
     */
    public void setMoney(String mon){
        money.setText(mon);
    }
    /**
     * The next button's listener must dismiss the popup itself for the host window to be restored.
     */
    public void setClickListener(View.OnClickListener clickListener){
        next_btn.setOnClickListener(clickListener);
    }


    private void init(Context context){
        View rootView = LayoutInflater.from(context).inflate(R.layout.popup_renzheng, null);
        money= rootView.findViewById(R.id.money);
        next_btn= rootView.findViewById(R.id.next_btn);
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
              // Skips restoring when the popup was shown without the Window overload, since
              // nothing was dimmed.
              if (window!=null){
                  setBackgroundAlpha(1f);
              }
            }
        });
    }

    private Window window ;


    public void  showAtLocation (View parent, int gravity, int x, int y, Window window) {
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
        // Requires window set by showAtLocation; exactly 1 clears FLAG_DIM_BEHIND, any other alpha
        // adds it, and setAttributes applies both changes.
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
