/*
 * Lets a user reset a password by phone: one button asks for a verification code, and submit sends
 * the code with the new password typed twice. Each request runs on a worker thread through
 * ForgetPasswordDAO, stores the raw JSON reply in a field, then posts a message whose arg1 picks a
 * branch in handler, which parses that reply on the main thread. While the loading dialog is
 * showing, new requests are ignored until the handler dismisses it. After a code is sent,
 * Countdown swaps the button for a label that ticks for sixty seconds.
 */
package com.evbemex.pc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.pc.dao.ForgetPasswordDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity{
	/**
	 * Label that takes the place of the code button while the countdown runs.
	 */
	private TextView verCode;
	private ForgetPasswordDAO dao;
	/**
	 * Written by the countdown thread just before each tick message; the handler reads it when
	 * that message is handled.
	 */
	private String countdownMessage;
	/**
	 * Raw reply bodies: this one is paired with arg1 3, resString with arg1 2, each written before
	 * its message is posted.
	 */
	private String resVarCode;
	private String resString;
	
	/**
	 * Built without a looper argument, so messages are handled on the thread that creates the
	 * activity; arg1 2 is the reset reply, 3 the code-send reply, 4 a countdown tick.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 2:
				loading.dismiss();
				try {
					// A reply that is not JSON or has no "success" key falls into the catch and
					// shows the network error text.
					JSONObject res = JSONHelper.JSONTokener(resString);
					Boolean issucsses = res.getBoolean("success");
					if(issucsses){
						Toast.makeText(getApplicationContext(), "重置成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						String message  = res.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				loading.dismiss();
				Boolean success = null;
				try {
					// Only a true flag swaps the button for the countdown; a false flag or a parse
					// failure gives the same toast and leaves the button for a retry.
					success = JSONHelper.JSONTokener(resVarCode).getBoolean("success");
					if(success){
				        findViewById(R.id.verCode).setVisibility(View.VISIBLE);
						findViewById(R.id.btnGetVerificationCode).setVisibility(View.INVISIBLE);
						Countdown();
					}else{
						Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				verCode.setText(countdownMessage);
				if (countdownMessage.equals("获取验证码")) { // the countdown is over: the button comes back
					verCode.setVisibility(View.INVISIBLE);
					findViewById(R.id.btnGetVerificationCode).setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.submit);
		viewUtil.setViewLister(R.id.btnGetVerificationCode);
		verCode = ((TextView) findViewById(R.id.verCode));
		dao  = new ForgetPasswordDAO();
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		case R.id.submit:
			runForgetpassword();
			break;
		case R.id.btnGetVerificationCode:
			runGetVerCode();
			break;
		}
	}
	
	public void Countdown() {            
		  new Thread(){                    
		    public void run(){ 
		        // i runs from 60 down to 1, one message per second, so the label shows 60 down to
		        // 1 with the seconds suffix.
		        for (int i=60; i>0; i--) {    
		          try {               
		            countdownMessage = String.format("%d秒",i);
			  	    Message msg = handler.obtainMessage();
			  	    msg.arg1 = 4;
			  	    msg.sendToTarget();
		            Thread.sleep(1000);                 
		          } catch (InterruptedException e) {                
		            e.printStackTrace();           
		          }       
		        }      
		        // Must match the text case 4 compares against, or the button never comes back.
		        countdownMessage = "获取验证码";
		        Message msg = handler.obtainMessage();
		  	    msg.arg1 = 4;
		  	    msg.sendToTarget();
		    }  
		 }.start();
	}
	
	public void runGetVerCode(){
		if (isNetworkConnected()) {
		// A showing dialog means a request is pending, so the click is dropped instead of starting
		// a second thread.
		if (!loading.isShowing()) {
			String phone = viewUtil.getEditViewText(R.id.editPhone);
			if(phone.equals("")){
				Toast.makeText(getApplicationContext(), "手机号必填", Toast.LENGTH_SHORT).show();
			}else{
				loading.show();
				new Thread(){
					public void run() {
						resVarCode = dao.getVerCode(phone);
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						msg.sendToTarget();
					};
				}.start();
			}
		}
	  }else{
			// Offline: only a toast, the dialog is never touched.
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	public void runForgetpassword() {
	  if (isNetworkConnected()) {
		if (!loading.isShowing()) {
			// Errors pile up, with a newline only before the second and later ones; an empty code
			// plus passwords "a" and "b" gives two lines. Empty password and empty confirmation
			// match, so only the empty-password line appears.
			String suggest = "";
			String validcode = viewUtil.getEditViewText(R.id.editVerificationCode);
			String password = viewUtil.getEditViewText(R.id.editPassword);
			String repassword = viewUtil.getEditViewText(R.id.editRePassword);
			if(validcode.equals("")){
				suggest += "验证码必填";
			}
			if(password.equals("")){
				if(suggest.equals("")){
					suggest += "密码不可为空";
				}else{
					suggest += "\n密码不可为空";
				}
			}
			if(!password.equals(repassword)){
				if(suggest.equals("")){
					suggest += "密码不一致";
				}else{
					suggest += "\n密码不一致";
				}
			}
			if(!suggest.equals("")){
				Toast.makeText(getApplicationContext(), suggest, Toast.LENGTH_SHORT).show();
			}else{
				loading.show();
				new Thread(){
					public void run() {
						final String phone = viewUtil.getEditViewText(R.id.editPhone);
						// Stored before the message is posted so case 2 reads this reply.
						resString = dao.forgetpassword(validcode, password, phone);
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					};
				}.start();
			}
		}
		
	  }else{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
	 }
		
  }
	
}
