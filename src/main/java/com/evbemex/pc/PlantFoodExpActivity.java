/*
 * Shows a fixed, colour-formatted help text about earning and spending plant food, with a back
 * image that closes the screen.
 */
package com.evbemex.pc;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evbemex.pc.global.BaseActivity;

public class PlantFoodExpActivity extends BaseActivity {

	private TextView txtContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plant_food_exp);
		viewUtil.setViewLister(R.id.imgLeft);
		txtContent=(TextView) findViewById(R.id.txtContent);
		// Html.fromHtml collapses plain whitespace, so indents use &nbsp; and breaks use <br>.
		// Colours come only from font tags.
		String content="  <font color='#666666'>能量豆获得说明：</font><br><br>"
						+" &nbsp;  &nbsp; &nbsp; &nbsp;  <font color='#999999'>跑友们可以通过跑步和签到2种途径获得能量豆。</font><br><br>"
						+"&nbsp;  &nbsp; &nbsp; &nbsp;<font color='#40b5e9'>签到： </font> <font color='#999999'>每个跑友每天每个账号都可以进行签到，签到成功后能获得10个能量豆。</font><br><br>"
						+"&nbsp;  &nbsp; &nbsp; &nbsp;<font color='#40b5e9'>跑步：</font>  <font color='#999999'>跑友还能通过跑步运动的公里数来进行能量豆的获得，每1公里能获得1个能量豆，不限次数和时间。</font><br><br>"
						+"&nbsp;  &nbsp; &nbsp; &nbsp;<font color='#40b5e9'>转赠：</font>  <font color='#999999'>如你跑步10公里结束就得到10个能量豆，分享出去，最先进去的10个人得到，后面的人得不到。</font><br><br>"
						+"&nbsp;  &nbsp; &nbsp; &nbsp;<font color='#40b5e9'>分享：</font>  <font color='#999999'>每天可以无限分享，分享一次得1个能量豆，一天最多得5个能量豆；之后再分享不得能量豆；初次下载的人，账号里直接给50个能量豆，完成注册的再给50个能量豆，是一次性的，不可重复。注册用户和免费试用用户都可以通过以上方式获得能量豆。</font><br><br>"
						+"&nbsp;  &nbsp; &nbsp; &nbsp; <font color='#999999'>以上能量都获得途径必须是注册用户才能获得，试用用户不可获得能量豆。</font><br><br>"
						+" <font color='#666666'>能量豆使用说明：</font><br><br>"
						+"&nbsp;  &nbsp; &nbsp; &nbsp; <font color='#999999'>获得的能量豆可以在城市使用，通过一定数量的能量豆兑换商城里同等所需能量豆数量的商品，兑换成功即可获得该商品。</font><br><br>"
						+"&nbsp;  &nbsp; &nbsp; &nbsp; <font color='#999999'> 注：商城兑换必须是注册用户，免费试用用户必须注册后才可进行兑换，试用试用用户注册后能量豆依然保留不会被清空。</font><br><br>";
		// fromHtml turns the font and br tags into styled spans; the text is set once here and
		// never changes.
		txtContent.setText(Html.fromHtml(content));
	}

	@Override
	public void onClick(View v) {
		// Only imgLeft is registered for clicks in onCreate, so any other id falls to default and
		// does nothing.
		switch (v.getId()) {
		case R.id.imgLeft:
			finish();
			break;

		default:
			break;
		}
	}
}
