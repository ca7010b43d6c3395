/*
 * Builds a title-less dialog whose only content is an indeterminate ProgressBar shown on a
 * transparent window background.
 */
package com.evbemex.pc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中的对话框..
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	/**
	 * requestWindowFeature must run before setContentView, or Android throws. Touching outside
	 * does not dismiss the dialog, but the back key still can, because setCancelable is left at
	 * its default.
	 */
	public static LoadingDialog createDialog(Context context) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
