/*
 * Sets and reads the widgets of one Activity by view id. It covers text in TextView, EditText and
 * Button, click listeners, images, and RadioButton text colour. Every id-based method calls
 * activity.findViewById and casts the result. The id must therefore exist in the current layout
 * and name a widget of the expected type, or the call fails with NullPointerException or
 * ClassCastException. The listener passed to the two-argument constructor is what the one-argument
 * setButtonLister and setViewLister attach. Image methods hand loading to the Universal Image
 * Loader singleton, with caching in memory and on disk.
 */
package com.evbemex.pc.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 控件设置值的工具类
 */
public class ViewUtil {
	Activity activity;
	/**
	 * Click listener shared by the single-argument listener methods; it is null when the
	 * one-argument constructor is used.
	 */
	View.OnClickListener l;
	public ViewUtil(Activity activity){
		this.activity = activity;
	}
	public ViewUtil(Activity activity,View.OnClickListener l){
		this.activity = activity;
		this.l = l;
	}
	/**
	 * 设置textview的值
	 * @param viewId
	 * @param text
	 */
	public void setTextView(int viewId,String text){
		TextView textView = (TextView)activity.findViewById(viewId);
		textView.setText(text);
	}
	/**
	 * 设置textview的值
	 * @param viewId
	 * @param text
	 */
	public void setTextViewFromHtml(int viewId,String text){
		TextView textView = (TextView)activity.findViewById(viewId);
		// The text is parsed as HTML, so "<b>5</b> km" shows a bold 5 and the tags are not
		// displayed.
		textView.setText(Html.fromHtml(text));
	}
	/**
	 * 获取TextView中的值
	 * @param viewId
	 */
	public String getTextViewText(int viewId){
		TextView textView = (TextView)activity.findViewById(viewId);
		// Returns the displayed text as a plain String, dropping any styling such as that from
		// setTextViewFromHtml.
		return textView.getText().toString();
	}
	/**
	 * 获取EditText中的文本值
	 * @param viewId
	 */
	public String getEditViewText(int viewId){
		EditText editText = (EditText)activity.findViewById(viewId);
		return editText.getText().toString();
	}
	/**
	 * 设置editview的值
	 * @param viewId
	 * @param text
	 */
	public void setEditViewText(int viewId,String text){
		EditText editText = (EditText)activity.findViewById(viewId);
		editText.setText(text);
	}
	/**
	 * 设置 按钮的监听
	 * 
	 * @param buttonId
	 * @param l
	 */
	public void setButtonLister(int buttonId,View.OnClickListener l) {
		Button button = (Button) activity.findViewById(buttonId);
		button.setOnClickListener(l);
	}
	/**
	 * 设置 按钮的监听
	 * 
	 * @param buttonId
	 */
	public void setButtonLister(int buttonId) {
		Button button = (Button) activity.findViewById(buttonId);
		// Uses the field l; if this instance was built without a listener, null is set and clicks
		// trigger no handler.
		button.setOnClickListener(l);
	}
	/**
	 * 设置控件监听
	 * @param viewId
	 */
	public void setViewLister(int viewId){
		View view = activity.findViewById(viewId);
		// Works for any View type, not only Button, because no cast is made.
		view.setOnClickListener(l);
	}
	/**
	 * 设置控件监听
	 * @param viewId
	 * @param l
	 */
	public void setViewLister(int viewId,View.OnClickListener l){
		View view = activity.findViewById(viewId);
		view.setOnClickListener(l);
	}
	/**
	 * 设置按钮Text
	 * 
	 * @param buttonId
	 * @param text
	 */
	public void setButtonText(int buttonId, String text) {
		Button button = (Button) activity.findViewById(buttonId);
		button.setText(text);
	}

	/**
	 * 根据本地资源文件设置imageView
	 * 
	 * @param img
	 * @param res
	 */
	public void setImageViewByRes(int img, int res) {
		ImageView image = (ImageView) activity.findViewById(img);
		image.setImageResource(res);
	}
	
	/**
	 * 根据url设置imageView使其变成圆形
	 * @param imageViewId
	 * @param imageUrl
	 * @param circle
	 */
	public void loadImageViewByUrlForCircle(int imageViewId, String imageUrl,int circle) {
		ImageView imageView = (ImageView) activity.findViewById(imageViewId);
		// circle goes through DisplayUtil.dip2px and becomes the corner radius in pixels. A radius
		// of at least half a square image's side gives a circle; a smaller one gives only rounded
		// corners.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(activity.getApplicationContext(),circle))).build();
		// displayImage returns at once and the image is shown later, so the view may still be
		// empty right after this call.
		ImageLoader.getInstance().displayImage(imageUrl,imageView, options);
	}
	/**
	 * 根据url设置imageView使其变成圆形
	 * @param imageView
	 * @param imageUrl
	 * @param circle
	 */
	public void loadImageViewByUrlForCircle(ImageView imageView, String imageUrl,int circle) {
		// Uses the same options as the id-based overload, for a view the caller already holds,
		// such as one inside a list row.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(activity.getApplicationContext(),circle))).build();
		ImageLoader.getInstance().displayImage(imageUrl,imageView, options);
	}
	/**
	 * 根据url设置imageView
	 * @param imageViewId
	 * @param imageUrl
	 */
	public void loadImageViewByUrl(int imageViewId, String imageUrl) {
		ImageView imageView = (ImageView) activity.findViewById(imageViewId);
		// No displayer is set, so the image is shown without rounding.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		ImageLoader.getInstance().displayImage(imageUrl,imageView, options);
	}
	/**
	 * 根据url设置imageView使其变成圆形
	 * @param imageViewId
	 * @param imageUrl
	 * @param circle
	 */
	public void loadImageViewByUrl(int imageViewId, String imageUrl,int circle) {
		ImageView imageView = (ImageView) activity.findViewById(imageViewId);
		// Builds the same options as loadImageViewByUrlForCircle with an id; only the order of the
		// builder calls differs.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(activity.getApplicationContext(),circle)))
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		ImageLoader.getInstance().displayImage(imageUrl,imageView, options);
	}

	/**
	 * 设置RadioButton的文字颜色
	 * @param radioButtonId
	 * @param color
	 */
	public void setRadioButtonTextColor(int radioButtonId, int color) {
		RadioButton radioButton = (RadioButton) activity.findViewById(radioButtonId);
		// color is a colour resource id resolved through the button's resources, not an ARGB
		// value.
		radioButton.setTextColor(radioButton.getResources().getColor(color));
	}
}
