/*
 * Shows a letter-indexed city list loaded from PersonalInforDAO, lets the user tick one, and saves
 * the choice for the current user. Loading and saving each run on a worker thread that stores its
 * response in the shared res field. The thread then posts a message whose arg1 tells the handler
 * which job finished: 1 fills the adapter and 2 checks the save result. The list opens with an
 * entry for the located city, read from the app's shared map. Touching the side letter bar jumps
 * to that letter's rows and flashes the letter in an overlay that OverlayThread hides 1.5 seconds
 * later.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.pc.adapter.SetCitySelectAdapter;
import com.evbemex.pc.dao.PersonalInforDAO;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;
import com.evbemex.pc.view.MyLetterListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCityActivity extends BaseActivity {
	/**
	 * Starts as the "data" extra and changes on each row tap; it is the value given to the adapter
	 * and sent on submit.
	 */
	private String curCity;
	private String locCity;
	private boolean needReload;
	private String res;
	private ListView listCity;
	private SetCitySelectAdapter citydaper;
	private MyLetterListView letterListView;
	private TextView overlay; // 对话框首字母textview
	private OverlayThread overlayThread; // 显示首字母对话框
	private PersonalInforDAO dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_city);
		overlay = (TextView) findViewById(R.id.overlay);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.submit);

		curCity = getIntent().getStringExtra("data");
		listCity = (ListView) findViewById(R.id.city_list);
		listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped row's position in the adapter's list. Setting currentCity and
				// refreshing lets the adapter redraw with the new choice.
				JSONObject city = citydaper.getList().get(arg2);
				try {
					curCity = city.getString("name");
					citydaper.currentCity = curCity;
					citydaper.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		citydaper = new SetCitySelectAdapter(this);
		citydaper.currentCity = curCity;
		listCity.setAdapter(citydaper);
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		overlayThread = new OverlayThread();
		dao = new PersonalInforDAO();

		// Removes every occurrence of that character from the located name before it becomes the
		// first list entry.
		locCity = this.getMap().get("locCity").toString();
		if (locCity != null) {
			locCity = locCity.replace("市", "");
		}
		getCityList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves without saving and without extras. Returning false skips the default key
		// handling, since finish is already called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent();
			setResult(RESULT_CANCELED, mIntent);
			finish();
		}
		return false;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			// The title-bar back passes the selected city and records it in the shared map under
			// "preCity", but still reports RESULT_CANCELED and saves nothing on the server.
			Intent mIntent = new Intent();
			mIntent.putExtra("city", curCity);
			this.getMap().put("preCity", curCity);
			setResult(RESULT_CANCELED, mIntent);
			finish();
			break;
		case R.id.submit:
			runSetCity();
			break;
		}
	}

	public void getCityList() {
		if (!loading.isShowing()) {
			loading.show();
			new Thread() {
				public void run() {
					res = dao.getCityList();
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}.start();
		}
	}

	public void runSetCity() {
		if (this.isNetworkConnected()) {
			// The loading check also keeps a save from overlapping the list load, since both write
			// res.
			if (curCity != null && !curCity.equals("") && !curCity.equals("null") && !loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						res = dao.setCity(getCurrentUser().getId(), curCity);
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For the list load, a null or empty response adds no rows, not even the located-city
			// entry.
			if (msg.arg1 == 1) {
				loading.dismiss();
				if (res != null && !res.equals("")) {
					try {
						List<JSONObject> cityJson = JSONHelper.JSONArray(res);
						for (JSONObject jsonObject : cityJson) {
							JSONObject o = new JSONObject();
							o.put("name", jsonObject.getString("city"));
							// The section key is the upper-cased first pinyin letter, so "beijing"
							// gives "B"; each pinyin must be non-empty.
							o.put("alpha", jsonObject.getString("pinyin").substring(0, 1).toUpperCase());
							citydaper.getList().add(o);
						}
						JSONObject o = new JSONObject();
						try {
							o.put("name", locCity);
							o.put("alpha", "当前城市");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Inserted at index 0 after the loop, so the located city heads the list
						// under its own fixed label instead of a letter.
						citydaper.getList().add(0, o);
						/* 更新ListView的显示 */
						citydaper.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.arg1 == 2) {
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(res);
					boolean success = json.getBoolean("success");
					if (success) {
						needReload = true;
						Intent aintent = new Intent(SetCityActivity.this, PersonalInforActivity.class);
						aintent.putExtra("needReload", needReload);
						setResult(1, aintent);
						User user = getCurrentUser();
						user.setCity(curCity);
						getApp().setUser(user);
						finish();
					} else {
						String message = json.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 字母滚动条的相应处理
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// alphaIndexer maps a letter to a row position; letters without an entry are ignored.
			if (citydaper.alphaIndexer.get(s) != null) {
				int position = citydaper.alphaIndexer.get(s);
				listCity.setSelection(position);// 将ListView的第postion项，置于列表的顶部位置。
				overlay.setText(citydaper.sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the 1.5-second timer on each new
				// letter, so the overlay stays visible while the finger moves. Posted runnables
				// run directly and never reach handleMessage.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	/**
	 * Despite its name this is only a Runnable posted to the handler, so run executes on the main
	 * thread.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
}
