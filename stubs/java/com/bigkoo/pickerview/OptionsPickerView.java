/**
 * Stand-in for PickerView's OptionsPickerView (not served by any registry): a small working
 * replacement, a dialog of one to three single-choice list columns. setPicker links them (column 2
 * lists the entries of the chosen column-1 item, column 3 those of the chosen column-2 item),
 * setNPicker keeps them independent. OK calls onOptionsSelect with the chosen indices (0 for a
 * missing column).
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class OptionsPickerView<T> {
    private final Builder builder;
    private List<T> options1, nOptions2, nOptions3;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private ListView list1, list2, list3;

    private final AdapterView.OnItemClickListener link = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == list1 && options2 != null) fill(list2, options2.get(position));
            if (parent != list3 && options3 != null)
                fill(list3, options3.get(list1.getCheckedItemPosition()).get(list2.getCheckedItemPosition()));
        }
    };

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        this.options1 = options1;
        nOptions2 = options2;
        nOptions3 = options3;
    }

    /**
     * Each call builds a new alert dialog of list columns from the options last set, with each
     * column starting at its first item, whereas the library's picker shows scrolling wheel
     * columns.
     */
    public void show() {
        final LinearLayout row = new LinearLayout(builder.context);
        list1 = column(row, options1);
        list2 = column(row, options2 != null ? options2.get(0) : nOptions2);
        list3 = column(row, options3 != null ? options3.get(0).get(0) : nOptions3);
        TextView title = new TextView(builder.context);
        title.setText(builder.titleText);
        title.setTextColor(builder.titleColor);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setPadding(0, 30, 0, 30);
        new AlertDialog.Builder(builder.context).setCustomTitle(title).setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.listener.onOptionsSelect(list1.getCheckedItemPosition(),
                                list2 == null ? 0 : list2.getCheckedItemPosition(),
                                list3 == null ? 0 : list3.getCheckedItemPosition(), row);
                    }
                }).show();
    }

    private ListView column(LinearLayout row, List<T> items) {
        if (items == null) return null;
        ListView list = new ListView(builder.context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(link);
        fill(list, items);
        row.addView(list, new LinearLayout.LayoutParams(0, (int) (220 * builder.context.getResources().getDisplayMetrics().density), 1));
        return list;
    }

    private void fill(ListView list, List<T> items) {
        list.setAdapter(new ArrayAdapter<>(builder.context, android.R.layout.simple_list_item_single_choice, items));
        list.setItemChecked(0, true);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String titleText;
        private int titleColor = Color.BLACK;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }
}
