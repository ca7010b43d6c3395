/*
 * Shows the fixed reporting rules in the shared text-page layout; the back image closes the
 * screen.
 */
package com.evbemex.pc;

import android.os.Bundle;
import android.view.View;

import com.evbemex.pc.global.BaseActivity;

/**
 * The reporting rules: a fixed text.
 */
public class JubaoxuzhiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setTextView(R.id.txtTitle, "举报须知");
		// Same layout as the agreement screen; only the title and body differ.
		viewUtil.setTextView(R.id.txtContent,
				"1. 请选择与内容相符的举报原因，每次举报针对一条动态。\n\n"
				+ "2. 我们会尽快核实举报内容，违规的动态将被删除，情节严重的账号将被限制使用。\n\n"
				+ "3. 请勿恶意举报，恶意举报的账号也将被处理。");
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imgLeft) {
			finish();
		}
	}
}
