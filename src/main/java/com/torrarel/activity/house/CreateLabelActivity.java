/*
 * Asks for a new label text and returns it to the caller as the "label" extra with RESULT_OK.
 */
package com.torrarel.activity.house;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrarel.R;
import com.torrarel.activity.BaseActivity;

public class CreateLabelActivity extends BaseActivity {
    private EditText label;
    private TextView switch_language;

    @Override
    public void initData() {
        // The title-bar text view serves as the confirm button. Empty text leaves the screen open
        // and returns nothing.
        switch_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(label.getText().toString())) {
                    Intent intent = new Intent();
                    intent.putExtra("label", label.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void findView() {
        label = findViewById(R.id.label);
        switch_language = findViewById(R.id.switch_language);
        // The text view is shown and relabelled so that it reads as this screen's confirm action.
        switch_language.setVisibility(View.VISIBLE);
        switch_language.setText(getString(R.string.l15));
        setTitle(getString(R.string.n21));
    }

    @Override
    public int getContentView() {
        return R.layout.activity_create_label;
    }
}
