/*
 * Withdrawal form for one saved account: it shows the chosen bank card or Alipay account, the
 * balance and an amount field, and submits the withdrawal. The "bean" extra holds both accounts,
 * and the "type" extra picks which one is displayed and whose id becomes cardId. The balance comes
 * from MoneyManageActivity's static money_str rather than a fresh request. tiXiao posts the amount
 * and cardId to /user/operationWithdrawals.
 */
package com.torrarel.activity.tixian;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.activity.MainActivity;
import com.torrarel.bean.GetCardBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.network.CommonRequest;

import java.lang.reflect.Type;
import java.util.HashMap;

public class TiXianBankCardActivity extends BaseActivity {
	private TextView ali_account;
	private TextView ali_name;
	private TextView card_account;
	private TextView card_name;
	private TextView balance;
	private TextView all_tixian;
	private EditText money;
	private Button next_btn;
	private GetCardBean cardBean;
	/**
	 * Id of the account shown on screen, fixed in initData and sent with every withdrawal request.
	 */
	private String cardId;


	@Override
	public void initData() {
		// Both callers put a GetCardBean here. The chosen branch below then needs the matching
		// bankCard or alipay entry to be non-null.
		cardBean= (GetCardBean) getIntent().getSerializableExtra("bean");
		// Any type but 1, including a missing extra, shows the Alipay account.
		if (getIntent().getIntExtra("type",2)==1){
			findViewById(R.id.alipay_rl).setVisibility(View.GONE);
			findViewById(R.id.bankcard_rl).setVisibility(View.VISIBLE);
			card_account.setText(cardBean.getBankCard().getAccount());
			card_name.setText(cardBean.getBankCard().getName());
			cardId=cardBean.getBankCard().getId();
		}else{
			findViewById(R.id.alipay_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.bankcard_rl).setVisibility(View.GONE);
			ali_account.setText(cardBean.getAlipay().getAccount());
			ali_name.setText(cardBean.getAlipay().getName());
			cardId=cardBean.getAlipay().getId();
		}
		setTitle(getString(R.string.a34));
		balance.setText(getString(R.string.a45)+" "+MoneyManageActivity.money_str);
		all_tixian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Withdraw-all copies the stored balance text into the amount field, for example
				// "12.50", and that text is then sent as typed.
				money.setText(MoneyManageActivity.money_str);
			}
		});
	}

	@Override
	public void findView() {
		ali_account= findViewById(R.id.ali_account);
		ali_name= findViewById(R.id.ali_name);
		card_account= findViewById(R.id.card_account);
		card_name= findViewById(R.id.card_name);
		balance= findViewById(R.id.balance);
		all_tixian= findViewById(R.id.all_tixian);
		money= findViewById(R.id.money);
		next_btn= findViewById(R.id.next_btn);

		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tiXiao();
			}
		});

	}

	private void tiXiao() {
		HashMap<String,String>hashMap=new HashMap<>();
		// The amount goes as the field's raw text. If the server rejects it, its message is shown
		// in the failure toast.
		hashMap.put("amount",money.getText().toString());
		hashMap.put("cardId",cardId);

		Type type=new TypeToken<ResponseBaseResult>() {}.getType();
		new CommonRequest(this).requestByMap("/user/operationWithdrawals", hashMap, new CommonRequest.RequestCallListener() {
			@Override
			public void response(boolean isSucceed, ResponseBaseResult responseResult) {
				if (isSucceed){
					startActivity(new Intent(TiXianBankCardActivity.this,MainActivity.class));
				}else {
					Toast.makeText(getBaseContext(),responseResult.getMsg(),Toast.LENGTH_SHORT).show();
				}
			}
		},type);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_tixian_bank_card;
	}

}
