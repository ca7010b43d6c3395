/*
 * Shows the app's label and version name, and opens the introduction screen; the back image closes
 * the screen.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.evbemex.pc.global.BaseActivity;

/**
 * The app's name and version, and the way to the introduction pages.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// The ids registered here are the ones onClick below handles.
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.btnIntroduce);

		viewUtil.setTextView(R.id.txtName, getApplicationInfo().loadLabel(getPackageManager()).toString());
		// If the package info can't be found, the version text is left unset and the screen still
		// opens.
		try {
			viewUtil.setTextView(R.id.txtVersion,
					"版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		case R.id.btnIntroduce:
			startActivity(new Intent(this, IntroduceActivity.class));
			break;
		}
	}
}
