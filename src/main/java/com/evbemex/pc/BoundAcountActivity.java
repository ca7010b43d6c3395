/*
 * Shows the current user's bound phone number, or a not-bound label.
 */
package com.evbemex.pc;

import android.os.Bundle;
import android.view.View;

import com.evbemex.pc.global.BaseActivity;

/**
 * The phone number the account is bound to.
 */
public class BoundAcountActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_acount);
		viewUtil.setViewLister(R.id.imgLeft);

		String phone = getCurrentUser().getPhone();
		// The literal string "null" counts as missing, as do null and an empty string, so any of
		// the three shows the not-bound label.
		if (phone == null || phone.equals("") || phone.equals("null")) {
			phone = "未绑定";
		}
		viewUtil.setTextView(R.id.txtPhone, phone);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imgLeft) {
			finish();
		}
	}
}
