/**
 * Stand-in for the RongCloud IM kit's conversation (not served by any registry): this run's
 * messages with the user named by the activity's uri (targetId), sent ones on the right; a
 * registered template draws the content of its type. The send button sends the typed text as a
 * TextMessage through RongIM.
 */
package io.rong.imkit.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Rows are rebuilt from RongIM's in-memory list on every change; unlike RongCloud's conversation
 * screen, it shows no avatars or names, never asks the user info provider, and matches on targetId
 * alone, ignoring conversation type.
 */
public class ConversationFragment extends Fragment {
    private LinearLayout list;
    private String targetId;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        targetId = getActivity().getIntent().getData().getQueryParameter("targetId");
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getContext());
        final EditText input = new EditText(getContext());
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ImageButton send = new ImageButton(getContext());
        send.setImageResource(android.R.drawable.ic_menu_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.length() > 0) {
                    RongIM.getInstance().sendMessage(Message.obtain(targetId, TextMessage.obtain(input.getText().toString())));
                    input.setText("");
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        RongIM.observable.registerObserver(observer);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongIM.observable.unregisterObserver(observer);
    }

    private void refresh() {
        list.removeAllViews();
        for (final Message message : RongIM.getMessages()) {
            if (!message.getTargetId().equals(targetId)) {
                continue;
            }
            final int position = list.getChildCount();
            final IContainerItemProvider.MessageProvider provider = RongIM.getTemplate(message.getContent());
            View view;
            if (provider != null) {
                view = provider.newView(getContext(), list);
                provider.bindView(view, position, message.getContent(), UIMessage.obtain(message));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        provider.onItemClick(v, position, message.getContent(), UIMessage.obtain(message));
                    }
                });
            } else {
                TextView text = new TextView(getContext());
                // Without a template, only TextMessage text appears and other content gives an
                // empty row, whereas RongCloud's kit has built-in providers for its standard
                // message types.
                text.setText(message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent() : "");
                view = text;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.END : Gravity.START;
            params.setMargins(30, 15, 30, 15);
            list.addView(view, params);
        }
    }
}
