/*
 * Shows chat messages whose content is a MsgBean inside the Rong IM conversation list. newView
 * inflates one shared layout, and bindView fills it. bindView picks the bubble background by
 * message direction, then shows either a plain-text section or a card section with image, title
 * and content, chosen by the bean's type. The conversation summary is always an empty string, and
 * tapping an item does nothing.
 */
package com.torrarel.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torrarel.R;
import com.torrarel.bean.MsgBean;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * The tag binds this provider to MsgBean content, so the IM kit routes messages of that type here.
 */
@ProviderTag(messageContent = MsgBean.class)
public class CustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<MsgBean>{

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflating with a null root means the layout_* attributes on the layout's root element
        // are not applied.
        return LayoutInflater.from(context).inflate(R.layout.chat_layout, null);
    }

    @Override
    public void bindView(View view, int i, MsgBean data, UIMessage message) {
        if(message.getMessageDirection() == Message.MessageDirection.SEND){//消息方向，自己发送的
            view.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        }else {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
        // Only type 1 is drawn as plain text; any other value, including 0, takes the card branch.
        // Each branch sets the visibility of both sections, so a view reused from a message of the
        // other type is fully reset.
        if(data.getType()==1){
            view.findViewById(R.id.linear).setVisibility(View.GONE);
            view.findViewById(R.id.text).setVisibility(View.VISIBLE);
            TextView textView = view.findViewById(R.id.text);
            textView.setText(data.getContent());
        }else{
            view.findViewById(R.id.text).setVisibility(View.GONE);
            view.findViewById(R.id.linear).setVisibility(View.VISIBLE);
            SimpleDraweeView image = view.findViewById(R.id.image);
            image.setImageURI(data.getImg());
            TextView title = view.findViewById(R.id.title);
            title.setText(data.getTitle());
            TextView content = view.findViewById(R.id.content);
            content.setText(data.getContent());
        }

    }

    @Override
    public Spannable getContentSummary(MsgBean data) {
        return new SpannableString("");
    }

    @Override
    public void onItemClick(View view, int i, MsgBean data, UIMessage message) {

    }

}
