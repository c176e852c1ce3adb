/*
 * Base for fragments. onCreateView inflates the subclass's layout and keeps it in view. It then
 * runs initView and then initData, so both can look up views, before returning the layout.
 */
package com.torrarel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 父Fragment：加载getFragmentViewById()的布局，然后依次调用initView()、initData()
 */
public abstract class BaseFragment extends Fragment {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(getFragmentViewById(), container, false);
        initView();
        initData();
        return view;
    }

    public abstract int getFragmentViewById();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Works only after onCreateView has stored the layout; before that, view is null.
     */
    public View findViewById(int id) {
        return view.findViewById(id);
    }
}
