/*
 * Lets the user set the account's email address. findView prefills the input from the shared
 * MineFragment.bean, and the button's listener checks the text with isEmail before posting it to
 * /user/updateEmail. Text that fails the check never reaches the server and only shows a local
 * message. The server's msg is shown in both outcomes, and only a successful reply closes the
 * screen.
 */
package com.torrarel.activity.set;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.fragment.MineFragment;
import com.torrarel.network.CommonRequest;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 绑定邮箱
 */
public class BindEmailActivity extends BaseActivity {

    @Override
    public void initData() {
        setTitle(getString(R.string.s10));
    }

    @Override
    public void findView() {
        // MineFragment.bean is static state set elsewhere; when it is null the field keeps its
        // layout text, and a null mail is shown as an empty string.
        if (MineFragment.bean != null) {
            ((EditText) findViewById(R.id.contentEdit)).setText(MineFragment.bean.getMail() == null ? "" : MineFragment.bean.getMail());
        }
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isEmail(((EditText) findViewById(R.id.contentEdit)).getText().toString())){
                    CommonRequest common = new CommonRequest(BindEmailActivity.this);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mail", ((EditText) findViewById(R.id.contentEdit)).getText().toString());
                    Type type = new TypeToken<ResponseBaseResult>() {
                    }.getType();
                    common.requestByMap("/user/updateEmail", params, new CommonRequest.RequestCallListener() {
                        @Override
                        public void response(boolean success, ResponseBaseResult responseResult) {
                            if (success) {
                                Toast.makeText(BindEmailActivity.this,responseResult.getMsg(),Toast.LENGTH_SHORT).show();
                                // The screen closes only on success, so after a failure the user
                                // can correct the address and retry.
                                finish();
                            } else {
                                Toast.makeText(BindEmailActivity.this,responseResult.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, type);
                }else{
                    Toast.makeText(BindEmailActivity.this,getResources().getText(R.string.a0),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 判断是否是邮箱格式
     */
    public static boolean isEmail(String strEmail)
    {
        String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if (strEmail.matches(strPattern))
            return true;
        else
            return false;

    }
    @Override
    public int getContentView() {
        return R.layout.activity_bindemail;
    }
}
