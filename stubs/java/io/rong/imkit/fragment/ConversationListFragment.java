/**
 * Stand-in for the RongCloud IM kit's conversation list (not served by any registry): one row per
 * user of this run's messages, newest first, with the name from the app's UserInfoProvider (asked
 * off the main thread) and the last message's summary. A tap opens the private chat uri.
 */
package io.rong.imkit.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * Rebuilds every row from RongIM's message list each time RongIM.observable reports a change; it
 * listens only between onCreateView and onDestroyView. Each user's name is looked up at most once
 * per fragment, because the id is stored as the name before the lookup starts, and a reply
 * refreshes the list only while the view exists. Rows are plain text with no portrait, time or
 * unread count, unlike the RongCloud kit's list.
 */
public class ConversationListFragment extends Fragment {
    private LinearLayout list;
    private final HashMap<String, String> names = new HashMap<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        RongIM.observable.registerObserver(observer);
        refresh();
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongIM.observable.unregisterObserver(observer);
    }

    private void refresh() {
        list.removeAllViews();
        ArrayList<String> shown = new ArrayList<>();
        List<Message> messages = RongIM.getMessages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            final String targetId = messages.get(i).getTargetId();
            if (shown.contains(targetId)) {
                continue;
            }
            shown.add(targetId);
            if (!names.containsKey(targetId)) {
                findName(targetId);
            }
            TextView row = new TextView(getContext());
            row.setPadding(40, 30, 40, 30);
            row.setText(names.get(targetId) + "\n" + summary(messages.get(i).getContent()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("rong://" + getContext().getPackageName() + "/conversation/private").buildUpon()
                            .appendQueryParameter("targetId", targetId)
                            .appendQueryParameter("title", names.get(targetId)).build();
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            });
            list.addView(row);
        }
    }

    private CharSequence summary(MessageContent content) {
        IContainerItemProvider.MessageProvider provider = RongIM.getTemplate(content);
        if (provider != null) {
            return provider.getContentSummary(content);
        }
        return content instanceof TextMessage ? ((TextMessage) content).getContent() : "";
    }

    /**
     * Shows the id until the provider answers; a null answer keeps the id.
     */
    private void findName(final String targetId) {
        names.put(targetId, targetId);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final UserInfo userInfo = RongIM.getUserInfoProvider() == null ? null
                        : RongIM.getUserInfoProvider().getUserInfo(targetId);
                if (userInfo != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            names.put(targetId, userInfo.getName());
                            if (getView() != null) {
                                refresh();
                            }
                        }
                    });
                }
            }
        }.start();
    }
}
