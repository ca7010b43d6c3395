/*
 * Shows a user's feed in a WebView and lets the viewer comment on its items. onCreate picks the
 * viewer's own feed or another user's feed and loads it with JavaScript enabled. Links starting
 * with "paochi" are caught: ones containing "chat" open ChatActivity for the shown user, and the
 * rest store the item id in runshareid and open the comment bar. The send button calls runComment,
 * which posts through TabPaoQuanDAO on a worker thread. On success, handler calls the page's
 * MessageShow so that the comment appears without reloading.
 */
package com.evbemex.pc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evbemex.pc.dao.TabPaoQuanDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.global.Config;
import com.evbemex.pc.util.CRequest;
import com.evbemex.pc.util.JSONHelper;
import com.evbemex.pc.util.SharedPreferencesUtil;
import com.evbemex.pc.view.MyRelativeLayout;
import com.evbemex.pc.view.OnSoftKeyboardListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetialActivity extends BaseActivity {
	private WebView webView;
	private String username;
	private String userId;
	private String avatarurl;
	/**
	 * Item id taken from the last caught comment link. runComment sends the comment for this item,
	 * and handler passes it to MessageShow.
	 */
	private String shareid;
	private String runshareid;
	/**
	 * The comment text is captured when it is sent, so handler passes the same text to the page
	 * even if the field has changed since.
	 */
	private String message;
	private String resString;
	private TabPaoQuanDAO dao;
	private MyRelativeLayout mainRelativeLayout;
    private RelativeLayout comment;
    private EditText editContent;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detial);
		viewUtil.setViewLister(R.id.imgLeft);
		
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The loading dialog is closed once the page reports 40% progress, before the load
				// completes.
				if (newProgress >= 40) {
					loading.dismiss();
				}
			}
		});
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		userId = intent.getStringExtra("userId");
		avatarurl = intent.getStringExtra("avatarurl");
		shareid = intent.getStringExtra("id");
		String url;
		// A null userId, or one equal to the viewer's id, opens the viewer's own feed and also
		// stores "false" under "newresponse". For example, viewing user 42 as user 7 loads
		// FriendLatest?shareuid=42&uid=7.
		if (userId != null && !userId.equals(getCurrentUser().getId())) {// 查看他人动态
			url = Config.weburl + "Friend/FriendLatest?shareuid=";
			url += userId + "&";
		} else {
			url = Config.weburl + "Friend/MyLatest?";
			SharedPreferencesUtil.saveValue(this, "newresponse", "false");
		}
		// A viewer who is not logged in is sent as uid=0.
		if (isLogin()) {
			url += "uid=" + getCurrentUser().getId();
		} else {
			url += "uid=" + "0";
		}
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// indexOf == 0 means the URL starts with "paochi", and lastIndexOf("chat") > 0
				// means "chat" appears anywhere after its first character. Returning true for
				// every URL means the code above handles each link, and ordinary links are
				// reloaded in this same view.
				if (url.indexOf("paochi") == 0) {
					if (url.lastIndexOf("chat") > 0) {
						Intent intent = new Intent(
								PersonDetialActivity.this,
								ChatActivity.class);
						intent.putExtra("userId", userId);
						intent.putExtra("username", username);
						intent.putExtra("avatarurl", avatarurl);
						startActivity(intent);
					} else {
						Map<String, String> map = CRequest.URLRequest(url);
						// runshareid changes only when the link has an itemid. Otherwise the
						// earlier value, or null, is kept.
						if (map.get("itemid")!=null) {
							runshareid =  map.get("itemid");
						}
						showInput();
					}
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		mainRelativeLayout = (MyRelativeLayout) findViewById(R.id.mainRelativeLayout);
		comment = (RelativeLayout) findViewById(R.id.resendmessage);
		editContent = (EditText) findViewById(R.id.editContent);
		findViewById(R.id.sendMessage).setOnClickListener(this);
		// When the keyboard appears, the comment bar shows and the edit field takes focus. When
		// the keyboard hides, the bar turns invisible but keeps its layout space.
		mainRelativeLayout.setOnSoftKeyboardListener(new OnSoftKeyboardListener() {
					@Override
					public void onShown() {
						comment.setVisibility(View.VISIBLE);
						editContent.setFocusable(true);
					    editContent.setFocusableInTouchMode(true);  
					    editContent.requestFocus();
					}

					@Override
					public void onHidden() {
						comment.setVisibility(View.INVISIBLE);
					}
		});
		dao = new TabPaoQuanDAO();
	}
	
	/**
	 * Shows the comment bar directly and forces the keyboard open, rather than waiting for the
	 * keyboard listener.
	 */
	public void showInput(){
		comment.setVisibility(View.VISIBLE);
		editContent.setFocusable(true);
	    editContent.setFocusableInTouchMode(true);
	    editContent.requestFocus();
		InputMethodManager  imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editContent, InputMethodManager.SHOW_FORCED);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		case R.id.sendMessage:
			runComment();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A showing loading dialog blocks a second send while one is in flight. The text is read on
	 * the main thread before the worker starts, and empty text is still sent.
	 */
	public void runComment() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				message = editContent.getText().toString();
				new Thread() {
					public void run() {
						resString = dao.comment(getCurrentUser().getId(),runshareid,message);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.pull_to_refresh_network_error),Toast.LENGTH_SHORT).show();
		}
	}
	

	/**
	 * Created on the main thread, so toasts, the keyboard and the WebView can be used here.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:// 留言返回
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(resString);
					// A missing "success" key throws, and the network error toast is shown.
					boolean success = json.getBoolean("success");
					if (success) {
						Toast.makeText(PersonDetialActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Closes the keyboard that showInput opened.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						// 评论内容转义为 JS 字符串字面量
						webView.loadUrl("javascript:MessageShow(" + JSONObject.quote(message) + ","+JSONObject.quote(runshareid)+")");
						// The field is cleared only on success, so the text of a failed comment
						// stays for a retry.
						editContent.setText("");
					} else {
						// This local shadows the message field, which keeps the sent text.
						String message = json.getString("message");
						Toast.makeText(PersonDetialActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.pull_to_refresh_network_error),Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
}
