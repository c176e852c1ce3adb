/*
 * Private chat screen. initData reads the target user and title from the launch URI's query
 * parameters and adds the IM library's ConversationFragment into R.id.conversation. findView turns
 * the header's right text into a report action for that user.
 */
package com.torrarel.activity;

import android.net.Uri;
import android.view.View;

import com.torrarel.R;
import com.torrarel.view.TouSuPopup;

import io.rong.imkit.fragment.ConversationFragment;

/**
 * 聊天: the private chat opened by rong://com.torrarel/conversation/private?targetId=..&title=..,
 * hosting the IM's conversation. The right-hand text reports the other user.
 */
public class ConversationActivity extends BaseActivity {
    private String targetId;

    @Override
    public int getContentView() {
        return R.layout.activity_conversation;
    }

    @Override
    public void findView() {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.im_report);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // targetId is read when the click happens, not when the listener is set, so the
                // popup gets the value initData stored.
                new TouSuPopup(ConversationActivity.this, targetId).show();
            }
        });
    }

    @Override
    public void initData() {
        Uri uri = getIntent().getData();
        targetId = uri.getQueryParameter("targetId");
        setTitle(uri.getQueryParameter("title"));
        // When savedInstanceState is non-null, the fragment manager has already restored the
        // earlier fragment, and adding again would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.conversation, new ConversationFragment()).commit();
        }
    }
}
