/*
 * Draws an orange progress ring that starts at the top and sweeps clockwise by angle degrees. It
 * marks the start with a dot and places an icon bitmap, with a dot under it, at the end of the
 * sweep. The caller sets the public fields, in pixels, before the view draws.
 */
package com.evbemex.pc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.evbemex.pc.R;

public class DrawView extends View {

	/*
	 * 进度角度（度）
	 */
	public float angle;

	/*
	 * 四边框度
	 */

	public float padding ;

	/*
	 * 初始宽度
	 */

	public float width ;

	public float heigh ;
	
	public float strokeWidth;

	

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.orange));// 画笔颜色
		paint.setStyle(Paint.Style.STROKE);// 空心
		paint.setAntiAlias(true);// 抗锯齿

		Bitmap iconbit = BitmapFactory.decodeResource(getResources(),R.drawable.shw);
		
		// Angle is measured clockwise from 12 o'clock. At 90 degrees, sin is 1 and cos is 0, so
		// the icon sits iconRadius to the right of centre, where the arc ends. Y subtracts cos
		// because canvas y grows downward.
		double iconx = Math.sin((angle *Math.PI )/180);
		double icony= Math.cos((angle *Math.PI )/180);
		
		// The ring's centre line is half a stroke inside the outer edge, the same inset used for
		// the arc's oval.
		float iconRadius=width/2 - strokeWidth/2;
		float x  =padding+width/2 +(float)(iconRadius * iconx);
		float y  =padding+width/2 - (float)(iconRadius * icony);
		
		//开始圆
		paint.setStrokeWidth(strokeWidth-4);
		// A radius-1 circle stroked this wide looks like a dot; it marks the top of the ring,
		// where the arc begins.
		canvas.drawCircle(padding+width/2, padding+strokeWidth/2, 1, paint);
		//绘制进度条
		paint.setStrokeWidth(strokeWidth);
		RectF oval = new RectF(padding+strokeWidth/2, padding+strokeWidth/2,padding +width-strokeWidth/2, padding+heigh-strokeWidth/2);
		// In drawArc, 270 degrees is 12 o'clock and a positive sweep runs clockwise.
		canvas.drawArc(oval, 270, angle, false, paint);
		//绘制头像 底部的圆
		paint.setStrokeWidth(strokeWidth-4);
		canvas.drawBitmap(iconbit,x-iconbit.getWidth()/2,y-iconbit.getWidth()/2, paint);
		canvas.drawCircle(x, y, 1, paint);
			

	}

	public DrawView(Context context) {
		super(context);
	}
	
}
