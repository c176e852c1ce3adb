/*
 * Builds a three-button bottom tab strip from the bottom_tabbar layout and turns radio checks into
 * tab positions 0, 1 and 2 for one registered listener. Home starts checked. A static main-thread
 * handler, shared by every instance, shows or hides the badge view of the most recently
 * initialised bar, using each message's what as the visibility value.
 */
package com.torrarel.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torrarel.R;

import java.lang.ref.WeakReference;

public class BottomTabBar extends LinearLayout {
    private RadioButton btn_home, btn_lottery, btn_me;

    private RadioGroup hometabRadio;
    private  Context mContext;

    /**
     * Static, so it points at the badge of whichever bar was inflated last; every init overwrites
     * it. Held weakly, so it does not keep a destroyed bar's activity.
     */
    private static   WeakReference<View> red_msg_view;
    /**
     * Callers send View.VISIBLE, View.INVISIBLE or View.GONE as msg.what. Because dispatchMessage
     * runs for every message, a Runnable posted here also arrives with what 0, which equals
     * View.VISIBLE.
     */
    public static   Handler  handler=new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            View view=red_msg_view!=null?red_msg_view.get():null;
            if (view!=null){
                view.setVisibility(msg.what);
            }
        }
    };
    public BottomTabBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public BottomTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's children directly to the bar, so the
        // findViewById calls below find them.
        LayoutInflater.from(mContext).inflate(R.layout.bottom_tabbar, this);

        btn_home = findViewById(R.id.btn_home);
        btn_lottery = findViewById(R.id.btn_lottery);
        btn_me = findViewById(R.id.btn_user);

        hometabRadio = findViewById(R.id.hometab_radio);
        red_msg_view=new WeakReference<View>(findViewById(R.id.red_msg_view));
        // Runs before the change listener is attached, so the initial Home check reports nothing
        // to any listener.
        setViewSelect(R.id.btn_home);

        hometabRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (listener != null) {
                    // Ids other than the three buttons, such as -1 when the group is cleared, fall
                    // to default and are ignored.
                    switch (checkedId) {
                        case R.id.btn_home:
                            listener.onItemClick(0);
                            break;
                        case R.id.btn_lottery:
                            listener.onItemClick(1);
                            break;
                        case R.id.btn_user:
                            listener.onItemClick(2);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    private OnItemClickListener listener;


    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops reporting.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void setViewSelect(int checkedId) {
        btn_home.setChecked(checkedId == R.id.btn_home);
        btn_lottery.setChecked(checkedId == R.id.btn_lottery);
        btn_me.setChecked(checkedId == R.id.btn_user);
    }

}
