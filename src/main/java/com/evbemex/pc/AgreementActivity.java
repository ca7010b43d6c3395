/*
 * Shows a fixed user agreement in the shared text-page layout by setting its title and body; the
 * back image closes the screen.
 */
package com.evbemex.pc;

import android.os.Bundle;
import android.view.View;

import com.evbemex.pc.global.BaseActivity;

/**
 * The user agreement: a fixed text.
 */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setTextView(R.id.txtTitle, "用户协议");
		// The double newlines put a blank line between the numbered paragraphs.
		viewUtil.setTextView(R.id.txtContent,
				"1. 注册即表示您同意本协议。请妥善保管您的账号和密码。\n\n"
				+ "2. 您发布的动态和评论应遵守法律法规，不得含有违法、侵权或骚扰他人的内容。\n\n"
				+ "3. 能量豆只能在本应用内兑换商品，不能转让或兑现。\n\n"
				+ "4. 我们保护您的个人信息，仅在提供服务所需的范围内使用。");
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imgLeft) {
			finish();
		}
	}
}
