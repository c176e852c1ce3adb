/** Stand-in for the Weex SDK (not served by any registry): renders a page as a plain TextView showing its name and options. */
package com.taobao.weex;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;

/**
 * Weex runs the template's JavaScript to build native views; render here ignores the template,
 * init data and strategy and reports a size of 0 by 0.
 */
public class WXSDKInstance {
    private Context context;
    private IWXRenderListener listener;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.listener = listener;
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        TextView view = new TextView(context);
        view.setText(pageName + "\n" + options);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onViewCreated(this, view);
        listener.onRenderSuccess(this, 0, 0);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }
}
