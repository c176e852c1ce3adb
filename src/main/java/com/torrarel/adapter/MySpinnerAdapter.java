/*
 * Feeds the home page's city spinner. Each position maps to one Citys entry, shown by its city
 * name in the platform's simple_spinner_item layout, and the position doubles as the item id.
 */
package com.torrarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrarel.bean.HomeIndexBean;

import java.util.ArrayList;

/**
 * 首页城市下拉框适配器，条目即城市
 */
public class MySpinnerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HomeIndexBean.Citys> citys;

    public MySpinnerAdapter(Context context, ArrayList<HomeIndexBean.Citys> citys) {
        this.context = context;
        this.citys = citys;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must be non-null, since the count reads its size
        // directly.
        return citys.size();
    }

    @Override
    public HomeIndexBean.Citys getItem(int position) {
        return citys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled views are reused as they are. The cast below relies on
            // simple_spinner_item's root being a TextView.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getCity());
        return convertView;
    }
}
