/*
 * Lets the user report a share by picking one of six fixed reasons and submitting it. Tapping a
 * row both highlights it through the adapter and stores its text in reason. runReport checks
 * connectivity, the loading dialog and the selection, then calls dao.report on a worker thread,
 * keeps the raw reply in resString and signals handler. On the main thread, handler reads the
 * reply's success flag and either closes the screen or asks for a retry.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.evbemex.pc.adapter.JubaoAdapter;
import com.evbemex.pc.dao.JubaoDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;
import com.evbemex.pc.view.NoScrollListView;

import java.util.LinkedList;
import java.util.List;

public class JubaoActivity extends BaseActivity {

	private JubaoAdapter adapter;
	private List<String> reasonList;
	private NoScrollListView list;
	private JubaoDAO dao;
	/**
	 * Both ids come from intent extras and are null when the caller did not supply them.
	 */
	private String shareid;
	private String reportuid;
	/**
	 * Stays null until a row is tapped, and while it is null runReport refuses to submit.
	 */
	private String reason;
	/**
	 * Written by the worker thread before it sends its message, then read by handler.
	 */
	private String resString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jubao);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.submit);
		viewUtil.setViewLister(R.id.jubaoxuzhi);
		
		Intent intent = getIntent();
		shareid = intent.getStringExtra("shareid");
		reportuid = intent.getStringExtra("reportuid");
		list = (NoScrollListView) findViewById(R.id.list);
		reasonList = new LinkedList<String>();
		reasonList.add("色情低俗");
		reasonList.add("广告骚扰");
		reasonList.add("政治敏感");
		reasonList.add("欺诈骗钱");
		reasonList.add("违法（暴力恐怖、违禁品等）");
		reasonList.add("其他");
		
		adapter = new JubaoAdapter(this,reasonList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// adapter.selected decides which row looks chosen; notifyDataSetChanged redraws
				// the rows so the mark moves to the tapped one.
				adapter.selected = position;
				adapter.notifyDataSetChanged();
				reason = reasonList.get(position);
			}
		});
		dao = new JubaoDAO();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		case R.id.submit:
			runReport();
			break;
		case R.id.jubaoxuzhi:
			Intent intent = new Intent(this,JubaoxuzhiActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	public void runReport(){
		if(isNetworkConnected()){
			// A showing dialog means a report is already in flight, so further taps do nothing
			// instead of starting a second request.
			if(!loading.isShowing()){
				if(reason!=null&&!reason.equals("")){
					loading.show();
					new Thread(){
						public void run() {
							// dao.report returns its reply synchronously, so the call runs on this
							// thread rather than the main one, and the reply reaches handler
							// through resString.
							resString = dao.report(getCurrentUser().getId(), reportuid, reason, "", shareid);
							Message msg = handler.obtainMessage();
							// An arg1 of 1 is the only value handler acts on.
							msg.arg1 = 1;
							msg.sendToTarget();
						};
					}.start();
				}else
					Toast.makeText(getApplicationContext(), "请选择举报内容", Toast.LENGTH_SHORT).show();
			}
		}else
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT)
					.show();
	}
	
	/**
	 * Created while the activity is being constructed, so it delivers messages on the main thread,
	 * where dismissing the dialog, showing toasts and finishing are done.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					// If parsing fails, the dialog closes with the failure toast, and the screen
					// stays open.
					boolean suc = JSONHelper.JSONTokener(resString).getBoolean("success");
					if(suc){
						Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(getApplicationContext(), "提交失败请重新提交", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "提交失败请重新提交", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	
}
