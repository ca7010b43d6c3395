/*
 * Drives the running tab, with a calorie ring and a distance picker. updateView reads the calorie
 * goal from shared preferences, estimates today's distance from StepDetector counts, converts it
 * to calories using the user's weight and redraws the ring through initCircle. The three preset
 * tabs and the plus and minus controls change length and the text in editLength. Other taps open
 * the history screen, open the goal screen or switch MainActivity to the shop tab. runClearMsg
 * sends a request that clears new messages for the current user and ignores the result.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbemex.pc.dao.MessageDAO;
import com.evbemex.pc.dialog.LoadingDialog;
import com.evbemex.pc.global.StepDetector;
import com.evbemex.pc.util.DataFormat;
import com.evbemex.pc.util.DisplayUtil;
import com.evbemex.pc.util.SharedPreferencesUtil;
import com.evbemex.pc.view.DrawView;

public class TabPao implements View.OnClickListener {

	private View view;
	private MainActivity activity;
	private LoadingDialog loading;
	/**
	 * Step length fed into countDistance, where it is scaled by 0.01.
	 */
	private int step_length = 70;

	private TextView txtKcarAim;
	private TextView txtKcarFinish;

	private RelativeLayout relline1;
	private RelativeLayout relline2;
	private RelativeLayout relline3;
	
	private TextView editLength;
	
	private TextView edit;

	private LinearLayout drawView;

	private RelativeLayout paoRelTab1;
	private RelativeLayout paoRelTab2;
	private RelativeLayout paoRelTab3;
	
	private RelativeLayout relSetAim;
	private RelativeLayout relEnergy;
	
	private ImageView imgMsg;
	
	/**
	 * Distance shown in editLength; it starts at 3, matching the first preset tab.
	 */
	private float length;
	private String aimConsume;
	

	public TabPao(View view, MainActivity activity) {
		this.view = view;
		this.activity = activity;

		loading = LoadingDialog.createDialog(activity);

		view.findViewById(R.id.a).setOnClickListener(this);
		view.findViewById(R.id.m).setOnClickListener(this);
		view.findViewById(R.id.relHistory).setOnClickListener(this);
		
		txtKcarAim=(TextView) view.findViewById(R.id.txtKcarAim);
		txtKcarFinish=(TextView) view.findViewById(R.id.txtKcarFinish);
		
		relline1=(RelativeLayout) view.findViewById(R.id.relline1);
		relline2=(RelativeLayout) view.findViewById(R.id.relline2);
		relline3=(RelativeLayout) view.findViewById(R.id.relline3);
		
		editLength=(TextView) view.findViewById(R.id.editLength);

		// edit refers to the same view as editLength.
		edit = (TextView)view.findViewById(R.id.editLength);
		
		drawView=(LinearLayout)view.findViewById(R.id.drawView);
				
		paoRelTab1=(RelativeLayout) view.findViewById(R.id.paoRelTab1);
		paoRelTab1.setOnClickListener(this);
		paoRelTab2=(RelativeLayout) view.findViewById(R.id.paoRelTab2);
		paoRelTab2.setOnClickListener(this);
		paoRelTab3=(RelativeLayout) view.findViewById(R.id.paoRelTab3);
		paoRelTab3.setOnClickListener(this);
		
		relSetAim=(RelativeLayout)view.findViewById(R.id.relSetAim);
		relSetAim.setOnClickListener(this);
		
		relEnergy=(RelativeLayout)view.findViewById(R.id.relEnergy);
		relEnergy.setOnClickListener(this);
		
		imgMsg=(ImageView)view.findViewById(R.id.imgMsg);
		
		Typeface typeFace=Typeface.createFromAsset(activity.getAssets(),"fonts/AkzidenzGrotesk-BoldCondAlt.otf");
		editLength.setTypeface(typeFace);
		
		length=3;
		
		initCircle(0);
	}
	
	public void updateView(){
		aimConsume=SharedPreferencesUtil.getValue(activity, "AimEnergerConsume");

		// A missing or empty goal is replaced by "300" and saved back, so later calls read the
		// stored default.
		if(aimConsume==null||aimConsume.equals("")){
			aimConsume="300";
			SharedPreferencesUtil.saveValue(activity, "AimEnergerConsume", aimConsume);
		}
		txtKcarAim.setText(aimConsume);
		
		//已消耗卡可路里数 = 体重*运动里程*0.001
		double myWeight=70;
		// An empty, "0" or "0.0" (none set) weight falls back to 70. For example, weight 70 and distance
		// 105 give 70*105*0.001 = 7.35, shown as "7".
		String weight=activity.getCurrentUser().getWeight();
		if(weight!=null&&!weight.equals("")&&!weight.equals("0")&&!weight.equals("0.0")){
			myWeight=Double.parseDouble(weight);
		}
		
		double distance=countDistance();	
		double finishConsume= myWeight*distance*0.001;
		txtKcarFinish.setText(String.format("%.0f", finishConsume));
		
		
		// A stored literal "null" goal draws an empty ring instead of parsing.
		if(aimConsume!=null&&!aimConsume.equals("null")){
			// The ring angle in degrees is 360 times the burned-to-goal ratio. For example, 7.35
			// burned against a goal of 300 gives 360*7.35/300 ≈ 8.8.
			double angle=360*finishConsume/Double.parseDouble(aimConsume);
			initCircle((float)angle);
		}else{
			initCircle(0);
		}
		
	}
	
	/**
	 * Picks the formula by the parity of CURRENT_SETP, not of the total count. For example, with
	 * TOTAY_SETP 10 the even branch gives 10/2*3*70*0.01 = 10.5 and the odd branch gives
	 * (10/2*3+1)*70*0.01 = 11.2.
	 */
	private double countDistance(){
		double distance=0;	
		if (StepDetector.CURRENT_SETP % 2 == 0) {
			distance = (StepDetector.TOTAY_SETP / 2 * 3 * step_length) * 0.01;
		} else {
			distance = (StepDetector.TOTAY_SETP / 2 * 3 + 1) * step_length * 0.01;
		}
		return distance;
		
	}
	

	public void changeCurrent() {
	}

	/**
	 * Clears the container and adds a fresh DrawView on each call, so after each call only the new
	 * ring is shown. It draws in a 180dp area inside a view at least 200dp across, with 10dp
	 * padding and an 18dp stroke.
	 */
	public void initCircle(float angle) {
		drawView.removeAllViews();
		DrawView drawView1 = new DrawView(activity);
		drawView1.width = DisplayUtil.dip2px(activity, 180);
		drawView1.heigh = DisplayUtil.dip2px(activity, 180);
		drawView1.angle=angle;
		drawView1.padding=DisplayUtil.dip2px(activity, 10);
		drawView1.strokeWidth=DisplayUtil.dip2px(activity, 18);
		drawView1.setMinimumHeight(DisplayUtil.dip2px(activity, 200));
		drawView1.setMinimumWidth(DisplayUtil.dip2px(activity, 200));
		drawView1.invalidate();
		
		this.drawView.addView(drawView1);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// Each preset tab turns itself white, greys the other two, hides its own underline and
		// shows the other two. It then sets a fixed length of 3, 21.10 or 42.19, writing the same
		// number into the text.
		case R.id.paoRelTab1:
			paoRelTab1.setBackgroundColor(paoRelTab1.getResources().getColor(R.color.white));
			paoRelTab2.setBackgroundColor(paoRelTab1.getResources().getColor(R.color.grey_e));
			paoRelTab3.setBackgroundColor(paoRelTab1.getResources().getColor(R.color.grey_e));
			
			relline1.setVisibility(View.INVISIBLE);
			relline2.setVisibility(View.VISIBLE);
			relline3.setVisibility(View.VISIBLE);
			
			editLength.setText("3.00");
			length=3;
			break;
		case R.id.paoRelTab2:
			paoRelTab1.setBackgroundColor(paoRelTab1.getResources().getColor(R.color.grey_e));
			paoRelTab2.setBackgroundColor(paoRelTab1.getResources().getColor(R.color.white));
			paoRelTab3.setBackgroundColor(paoRelTab1.getResources().getColor(R.color.grey_e));
			
			relline1.setVisibility(View.VISIBLE);
			relline2.setVisibility(View.INVISIBLE);
			relline3.setVisibility(View.VISIBLE);
			
			editLength.setText("21.10");
			length=21.10f;
			break;
		case R.id.paoRelTab3:
			paoRelTab1.setBackgroundColor(paoRelTab1.getResources().getColor(R.color.grey_e));
			paoRelTab2.setBackgroundColor(paoRelTab1.getResources().getColor(R.color.grey_e));
			paoRelTab3.setBackgroundColor(paoRelTab1.getResources().getColor(R.color.white));
			
			relline1.setVisibility(View.VISIBLE);
			relline2.setVisibility(View.VISIBLE);
			relline3.setVisibility(View.INVISIBLE);
			
			editLength.setText("42.19");
			length=42.19f;
			break;
		
		case R.id.m:
			// Minus steps by 0.5 and clamps at zero: starting from 21.10 the steps reach 0.10, and
			// the next tap gives -0.40, which becomes 0. Plus has no upper bound.
			length -= 0.5f;
			if (length < 0) {
				length = 0;
			}
			editLength.setText(DataFormat.formatDouble(length, "#0.00"));
			
			break;
		case R.id.a:
			length += 0.5f;
			editLength.setText(DataFormat.formatDouble(length, "#0.00"));
			break;
		case R.id.relHistory:
			Intent intent=new Intent(activity,PaoHistoryActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.relSetAim:
			intent=new Intent(activity,EnergyConsumeActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.relEnergy:
			activity.changeToShangcheng();
			break;
		}

	}

	/**
	 * Does nothing when offline; when connected, the worker thread makes the call and nothing
	 * reads its response.
	 */
	public void runClearMsg() {
		if (activity.isNetworkConnected()) {
			new Thread() {
				@Override
				public void run() {
					MessageDAO dao = new MessageDAO();
					dao.clearnewmsg(activity.getCurrentUser().getId());
				}
			}.start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			}

		}
	};

}
