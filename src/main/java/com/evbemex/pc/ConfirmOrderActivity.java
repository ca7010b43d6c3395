/*
 * Shows the cart items passed in as a JSON array string, adds up their expnum times num into a
 * total, and loads the user's addresses so one can be chosen as the shipping address before
 * checkout. The address fetch and the checkout each run on a new background thread. That thread
 * stores the raw response in a field and posts a message whose arg1 (1 for addresses, 2 for
 * checkout) tells the handler which field to parse on the main thread. While the loading dialog is
 * showing, a new request is skipped, and the handler dismisses the dialog. Checkout sends
 * addressid, which is only set after an address response has been handled.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evbemex.pc.adapter.CartAdapter;
import com.evbemex.pc.dao.ConfirmOrderDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.global.Config;
import com.evbemex.pc.util.DataFormat;
import com.evbemex.pc.util.JSONHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity{
	private ListView list;
	private CartAdapter adapter;
	/**
	 * JSON array string taken from the "data" extra. Each item is read for expnum and num here and
	 * for cartid at checkout.
	 */
	private String data;
	/**
	 * Holds the pinned (settop) address or else the first one. It stays null until an address
	 * response with at least one entry has been handled, and is sent to checkout as currently set.
	 */
	private String addressid;
	private ConfirmOrderDAO dao;
	/**
	 * Raw responses written by the worker threads and read by the handler once the matching arg1
	 * message arrives.
	 */
	private String resAddress;
	private String resString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		viewUtil.setViewLister(R.id.imgDD);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.btnRight);
		viewUtil.setViewLister(R.id.relAddress);
		viewUtil.setViewLister(R.id.relNoAddress);
		data = getIntent().getStringExtra("data");
		
		list = (ListView) findViewById(R.id.listView);
		adapter = new CartAdapter(this);
		adapter.isShowCheck = false;
		try {
			// Total is the sum of expnum*num over all items, e.g. items (2.5, 2) and (1, 3) give
			// 8. After a successful checkout this text is read back and parsed as a double, so it
			// must stay a plain number.
			double j = 0;
			List<JSONObject> temp = JSONHelper.JSONArray(data);
			for (JSONObject json : temp) {
				j += (json.getDouble("expnum")*json.getInt("num"));
			}
			viewUtil.setTextView(R.id.txtPlantNum, DataFormat.formatDouble(j, "0.##"));
			adapter.addAll(temp);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		list.setAdapter(adapter);
		
		View foot = getLayoutInflater().inflate(R.layout.list_item_cart_foot, null);
		list.addFooterView(foot);
		
		dao = new ConfirmOrderDAO();
		// Addresses are fetched once on open and again only when AddressListActivity reports
		// needReload.
		runGetAddress();
	}
	
	/**
	 * Created during activity construction, so messages posted from the worker threads are handled
	 * on the main thread, where the views can be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					List<JSONObject> jsonAddress = JSONHelper.JSONArray(resAddress);
					
					if (jsonAddress.size() > 0) {
						findViewById(R.id.relAddress).setVisibility(View.VISIBLE);
						findViewById(R.id.relNoAddress).setVisibility(View.GONE);
						
						// The first address with settop true wins. If none has it, the first
						// address in the list is used.
						boolean hasSet = false;
						for (JSONObject json : jsonAddress) {
							if (json.getBoolean("settop")) {
								addressid = json.getString("addressid");
								
								viewUtil.setTextView(R.id.txtSHR, json.getString("consignee"));
								viewUtil.setTextView(R.id.txtAddress, json.getString("address"));
								viewUtil.setTextView(R.id.txtPhone, json.getString("consigneephone"));
								
								hasSet = true;
								break;
							}
						}
						
						if (!hasSet) {
							JSONObject json = jsonAddress.get(0);
							addressid = json.getString("addressid");
							
							viewUtil.setTextView(R.id.txtSHR, json.getString("consignee"));
							viewUtil.setTextView(R.id.txtAddress, json.getString("address"));
							viewUtil.setTextView(R.id.txtPhone, json.getString("consigneephone"));
						}
					}else {
						findViewById(R.id.relAddress).setVisibility(View.GONE);
						findViewById(R.id.relNoAddress).setVisibility(View.VISIBLE);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				loading.dismiss();
				try {
					JSONObject res = JSONHelper.JSONTokener(resString);
					

					// On success the "data" field carries the new order id. Otherwise "message" is
					// shown to the user.
					Boolean issucsses = res.getBoolean("success");

					if (issucsses) {
						Toast.makeText(getApplicationContext(), "结算成功",
								Toast.LENGTH_SHORT).show();
						// Deducts the shown total from the user's beennum locally, e.g. a balance
						// of "10" minus a total of "8" leaves "2". Any parse failure is swallowed,
						// so the order screen still opens.
						try {
							double total = Double.parseDouble(viewUtil.getTextViewText(R.id.txtPlantNum));
							double myTotal = Double.parseDouble(getCurrentUser().getBeennum());
							
							getCurrentUser().setBeennum(DataFormat.formatDouble(myTotal-total, "0.##"));
							getApp().setUser(getCurrentUser());
						} catch (Exception e) {
						}
						
						String itemid = res.getString("data");
						// String.replace swaps every occurrence of "http", so an https base
						// becomes paochis. The order id is appended as the orderID query value.
						String url = Config.weburl.replace("http", "paochi")+"/Order/OderDetail?orderID="+itemid;
						
						Intent intent = new Intent(ConfirmOrderActivity.this, OrderDetailActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
						// Closes this screen once the order detail has been started.
						finish();
					}else {
						String message = res.getString("message");
						
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both address rows in onClick use request code 1. A refetch happens only when the result
		// carries needReload true.
		switch (requestCode) {
		case 1:
			if (data!=null) {
				boolean needReload = data.getBooleanExtra("needReload", false);
				if (needReload) {
					runGetAddress();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		case R.id.imgDD:
			Intent intent = new Intent(this, OrdersActivity.class);
			startActivity(intent);
			break;
		case R.id.btnRight:
			runCheckOut();
			break;
		case R.id.relAddress://切换地址
			intent = new Intent(this, AddressListActivity.class);
			// Hands over the last raw address response. The no-address row starts the same screen
			// without it.
			intent.putExtra("data", resAddress);
			startActivityForResult(intent, 1);
			break;
		case R.id.relNoAddress://无默认收货地址
			intent = new Intent(this, AddressListActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing while the loading dialog is already up. Without a network connection it only
	 * shows a toast.
	 */
	public void runGetAddress() {
		// 若已连接网络
		if (isNetworkConnected()) {
			// 显示滚动图标
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						// Runs off the main thread. The field is written before the message is
						// sent, so the handler reads the new response.
						resAddress = dao.getAddress(getCurrentUser().getId());

						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}

				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	public void runCheckOut() {
		// 若已连接网络
		if (isNetworkConnected()) {
			// 显示滚动图标
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						// Items without a cartid are skipped with a stack trace, so checkout can
						// be sent with fewer ids than listed items.
						List<String> cartids = new LinkedList<String>();
						List<JSONObject> list = adapter.getList();
						for (JSONObject json : list) {
							try {
								cartids.add(json.getString("cartid"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						resString = dao.checkOut(getCurrentUser().getId(),addressid,cartids);

						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}

				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	
	
}
