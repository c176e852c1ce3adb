/*
 * Collects a new withdrawal account, either a bank card or an Alipay account, and hands the typed
 * details to AuthCodeActivity for SMS confirmation. The caller's "type" extra picks which input
 * group is shown and which fields are forwarded. findView binds the views and the button, and
 * initData reads those bound fields, so it must run after findView.
 */
package com.torrarel.activity.tixian;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torrarel.R;
import com.torrarel.activity.BaseActivity;

public class AddAccountActivity extends BaseActivity {
	private EditText zhifubao_edit;
	private EditText zhifubao_name;

	private EditText card_edit;
	private EditText card_name;
	private EditText card_black;

	private LinearLayout add_zhifubao_ll;
	private LinearLayout add_card_ll;

	// 1: bank card, 2: Alipay
	private int type;

	@Override
	public void initData() {
		// A missing extra defaults to 2, the Alipay form. A value other than 1 or 2 leaves both
		// groups' visibility and the title as the layout sets them.
		type = getIntent().getIntExtra("type", 2);
		if (type==1){
			add_zhifubao_ll.setVisibility(View.GONE);
			add_card_ll.setVisibility(View.VISIBLE);
			setTitle(getString(R.string.a38));
		}else if (type==2){
			add_zhifubao_ll.setVisibility(View.VISIBLE);
			add_card_ll.setVisibility(View.GONE);
			setTitle(getString(R.string.a39));
		}
	}

	@Override
	public void findView() {
		zhifubao_edit = findViewById(R.id.zhifubao_edit);
		zhifubao_name = findViewById(R.id.zhifubao_name);

		card_edit = findViewById(R.id.card_edit);
		card_name = findViewById(R.id.card_name);
		card_black = findViewById(R.id.card_black);

		add_zhifubao_ll = findViewById(R.id.add_zhifubao_ll);
		add_card_ll = findViewById(R.id.add_card_ll);

		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddAccountActivity.this, AuthCodeActivity.class);
				intent.putExtra("type", type);
				if (type==1){
					intent.putExtra("account",card_edit.getText().toString());
					intent.putExtra("name",card_name.getText().toString());
					intent.putExtra("bank",card_black.getText().toString());
				}else {
					intent.putExtra("account",zhifubao_edit.getText().toString());
					intent.putExtra("name",zhifubao_name.getText().toString());
				}
				startActivity(intent);
			}
		});

	}

	@Override
	public int getContentView() {
		return R.layout.activity_add_card;
	}

}
