/*
 * Shows the current user's friends in a list with a letter sidebar and offers two ways to add
 * friends from a popup. runGetMyFriend clears the list, shows loading and fetches on a worker
 * thread; the handler then fills the adapter from resString. The add-friend screens are started
 * for results 1 and 2, and a returned needReload of true triggers a fresh fetch. One onClick
 * serves both the activity's buttons and the popup's buttons.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.pc.adapter.MyFriendAdapter;
import com.evbemex.pc.dao.MyFriendDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;
import com.evbemex.pc.view.LetterListViewListener;
import com.evbemex.pc.view.MyLetterListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendActivity extends BaseActivity {
	private MyLetterListView letter;
	private ListView list;
	private TextView overlay;
	private MyFriendAdapter adapter;
	private PopupWindow popupWindow;
	private MyFriendDAO dao;
	private String resString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friend);
		
        viewUtil.setViewLister(R.id.imgLeft);
        viewUtil.setViewLister(R.id.imgAddFriend);
        
        list=(ListView)findViewById(R.id.list);
        adapter=new MyFriendAdapter(this) ;
        letter=(MyLetterListView)findViewById(R.id.letter);
        overlay=(TextView) findViewById(R.id.overlay) ;
        list.setAdapter(adapter);
        // Letter touches are handled by LetterListViewListener, which receives the adapter, list
        // and overlay to act on.
        letter.setOnTouchingLetterChangedListener(new LetterListViewListener(adapter,list,overlay));
        
        dao = new MyFriendDAO();
        runGetMyFriend();
        
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position indexes the adapter list directly, so the list must have no
				// header views. The "no data" row has no entry behind it.
				if (!adapter.hasData())
					return;
				// Each row's JSON needs id, name and avatarurl; a missing key throws and the tap
				// opens nothing.
				JSONObject json = (JSONObject) adapter.getList().get(arg2);
				try {
					String uid = json.getString("id");
					String username = json.getString("name");
					String avatarurl = json.getString("avatarurl");
					Intent intent = new Intent(MyFriendActivity.this,
							PersonDetialActivity.class);
					intent.putExtra("userId", uid);
					intent.putExtra("username", username);
					intent.putExtra("avatarurl", avatarurl);
					// Started without a request code, so that screen's result is not read here.
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
        	
        });
      
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the add-friend screens, codes 1 and 2, can trigger a reload.
		switch (requestCode) {
		case 1:
		case 2:
			if(data!=null)
			{
				boolean reload = data.getBooleanExtra("needReload", false);
				if(reload)
				{
					runGetMyFriend();
				}
			}
			break;
		default:
		        break;
		}

		
	}
    Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					List<JSONObject> json = JSONHelper
							.JSONArray(resString);
						// This runs after the clear in runGetMyFriend, so the list holds exactly
						// this reply. A parse failure shows the network-error toast and leaves the
						// list empty.
						adapter.addAll(json);
						adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.pull_to_refresh_network_error),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		case R.id.imgAddFriend:
			showPopMenu();
			break;
		case R.id.btnNearby:
			Intent intent1 = new Intent(this,AddFriendNearbyActivity.class);
			startActivityForResult(intent1, 1);
			// btnNearby and btnKeyword exist only in the popup, so popupWindow is already set
			// whenever these cases run.
			popupWindow.dismiss();
			break;
		case R.id.btnKeyword:
			Intent intent2 = new Intent(this,AddFriendKeywordActivity.class);
			startActivityForResult(intent2, 2);
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	public void runGetMyFriend() {
		if (isNetworkConnected()) {
			// While loading is showing, a second call does nothing, so fetches do not overlap or
			// add the list twice.
			if (!loading.isShowing()) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				loading.show();
				new Thread() {
					public void run() {
						resString = dao.getMyFriend(getCurrentUser().getId());
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					};
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	public void showPopMenu() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.add_customer_menu, null);
		// A new popup is built on every tap and replaces the field, so dismiss in onClick acts on
		// the latest one.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(contentView);
		contentView.findViewById(R.id.btnKeyword).setOnClickListener(this);
		contentView.findViewById(R.id.btnNearby).setOnClickListener(this);
		// 设置SelectPicPopupWindow弹出窗体可点击
		popupWindow.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// A background drawable, here fully transparent, lets the focusable popup close on outside
		// touches and on back.
		popupWindow.setBackgroundDrawable(dw);
		// 显示popupWindow在按钮的下方
		popupWindow.showAsDropDown(findViewById(R.id.imgAddFriend));
	}
}
