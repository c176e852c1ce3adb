/*
 * Activity whose onCreate only delegates to the inherited Umeng WXCallbackActivity setup, adding
 * nothing.
 */
package com.torrarel.wxapi;

import android.os.Bundle;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	 } 

}
