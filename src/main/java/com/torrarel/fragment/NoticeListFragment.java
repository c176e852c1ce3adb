/*
 * Messages tab whose only work is nesting the IM library's conversation list into
 * R.id.conversation_list.
 */
package com.torrarel.fragment;

import com.torrarel.R;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * 消息: the messages tab, hosting the IM's conversation list.
 */
public class NoticeListFragment extends BaseFragment {

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // The child fragment manager ties the nested list to this fragment. Using replace keeps a
        // single list in the container.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.conversation_list, new ConversationListFragment()).commit();
    }

    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_notice_list;
    }
}
