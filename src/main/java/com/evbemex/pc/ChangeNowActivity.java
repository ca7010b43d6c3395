/*
 * Lets the signed-in user exchange the goods named by the goodsid extra for part of their bean
 * balance. onCreate starts two background requests through ChangeNowDAO, one for the user's
 * addresses and one that turns the goods into a cart entry. Each worker stores its raw reply in a
 * field and posts a message whose arg1 (1 address, 3 cart, 2 checkout) tells the handler, on the
 * main thread, how to parse it. Checkout first saves the chosen quantity to the cart entry and
 * then checks it out to the chosen address. On success it lowers the stored bean balance and opens
 * the order detail page.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.pc.dao.ChangeNowDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.global.Config;
import com.evbemex.pc.util.DataFormat;
import com.evbemex.pc.util.JSONHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNowActivity extends BaseActivity{
	private String goodsid;

	/**
	 * Raw JSON array text from getAddress; the handler parses it, and the address card hands it on
	 * to AddressListActivity.
	 */
	private String resAddress;
	/**
	 * Shared by the cart and checkout replies; their workers never overlap, because each starts
	 * only while the loading dialog is hidden and the handler hides it.
	 */
	private String resString;
	/**
	 * Address sent with checkout: the one marked settop, or else the first in the list.
	 */
	private String addressid;
	
	/**
	 * Quantity, first taken from the cart reply's num; the minus button never takes it below 0.
	 */
	private int num;
	private TextView txtNum;
	/**
	 * The cart entry from quickSaveCart; it stays null until case 3 of the handler fills it.
	 */
	private JSONObject cart;
	
	private ChangeNowDAO dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_now);

		this.viewUtil.setViewLister(R.id.imgLeft);
		this.viewUtil.setViewLister(R.id.imgDD);
		this.viewUtil.setViewLister(R.id.btnRight);
		this.viewUtil.setViewLister(R.id.relAddress);
		this.viewUtil.setViewLister(R.id.relNoAddress);
		this.viewUtil.setViewLister(R.id.btnMinus);
		this.viewUtil.setViewLister(R.id.btnAdd);
		
		this.txtNum=(TextView)this.findViewById(R.id.editNum);

		this.goodsid=this.getIntent().getStringExtra("goodsid");
		
		this.dao=new ChangeNowDAO();
		
		// The address request shows no dialog, so it runs alongside the cart request, which shows
		// the loading dialog.
		this.runGetAddress();
		
		this.runQuickSaveCart();
	}
	
	/**
	 * Without a network only a toast is shown; otherwise the reply reaches the handler as message
	 * 1.
	 */
	public void runGetAddress() {
		if (this.isNetworkConnected()) {
			new Thread() {
				@Override
				public void run() {
					resAddress = dao.getAddress(getCurrentUser()
							.getId());
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(
					getApplicationContext(),
					this.getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Both address screens are opened with request code 1; the list is fetched again only when
		// the result carries needReload true.
		case 1:
			if (data != null) {
				boolean needReload = data.getBooleanExtra("needReload", false);
				if (needReload) {
					this.runGetAddress();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Quantity and exchange need the goods' cart entry, which quickSaveCart may not have given yet.
		if (cart == null && (view.getId() == R.id.btnAdd || view.getId() == R.id.btnMinus || view.getId() == R.id.btnRight)) {
			return;
		}
		switch (view.getId()) {
		case R.id.imgLeft:
		    finish();
			break;
			case R.id.btnAdd:
				// The total is the quantity times the per-item expnum, e.g. 3 × 2.5 gives "7.5";
				// the pattern "0.##" keeps at most two decimals and drops trailing zeros.
				this.num++;
				viewUtil.setTextView(R.id.editNum, this.num+"");
				viewUtil.setTextView(R.id.txtNum, "×"+this.num);
				
				try {
					viewUtil.setTextView(R.id.txtPlantNum, DataFormat.formatDouble(this.num*this.cart.getDouble("expnum"), "0.##"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		case R.id.imgDD:
			Intent intent1 = new Intent(ChangeNowActivity.this, OrdersActivity.class);			
			this.startActivity(intent1);
			break;
		case R.id.btnRight:
			double j=0;
			double myTotal=0.0;
			try{
				// The check uses the total as shown on screen; if a parse fails, that value stays
				// at 0.
				j=Double.parseDouble(viewUtil.getTextViewText(R.id.txtPlantNum));
				myTotal = Double.parseDouble(this.getCurrentUser().getBeennum());
			}catch(Exception e){
				
			}
			// A total equal to the balance still goes through to checkout.
			if (j > myTotal) {
				Toast.makeText(this.getApplicationContext(), "您的能量豆不足",
						Toast.LENGTH_SHORT).show();
				break;
			}
			this.runCheckOut();
			break;
		case R.id.relAddress:
			Intent intent2 = new Intent(ChangeNowActivity.this, AddressListActivity.class);
			intent2.putExtra("data", resAddress);
			ChangeNowActivity.this.startActivityForResult(intent2, 1);
			break;
		case R.id.relNoAddress:
			Intent intent3 = new Intent(ChangeNowActivity.this, AddressListActivity.class);
			ChangeNowActivity.this.startActivityForResult(intent3, 1);
			break;
		case R.id.btnMinus:
			// At 0 the minus button changes nothing, so the quantity never goes negative.
			if(this.num!=0){
				this.num--;
				viewUtil.setTextView(R.id.editNum, this.num+"");
				viewUtil.setTextView(R.id.txtNum, "×"+this.num);
				
				
				try {
					viewUtil.setTextView(R.id.txtPlantNum, DataFormat.formatDouble(this.num*this.cart.getDouble("expnum"), "0.##"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Runs on the thread that created the activity, so it can touch views that the worker threads
	 * must not.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// The address fetch shows no loading dialog, so it leaves the dialog to the cart and checkout replies.
				try {
					// The first address with settop true is chosen; if none has it, the first
					// address in the list is used.
					List<JSONObject> jsonAddress = JSONHelper.JSONArray(resAddress);
					if(jsonAddress.size()>0){
						findViewById(R.id.relAddress).setVisibility(View.VISIBLE);
						findViewById(R.id.relNoAddress).setVisibility(View.GONE);
						boolean hasSet=false;
						for(JSONObject ad:jsonAddress){
							if(ad.getBoolean("settop")){
								addressid=ad.getString("addressid");
								viewUtil.setTextView(R.id.txtSHR, ad.getString("consignee"));
								viewUtil.setTextView(R.id.txtAddress, ad.getString("address"));
								viewUtil.setTextView(R.id.txtPhone, ad.getString("consigneephone"));
								hasSet=true;
								break;
							}
						}
						if(!hasSet){
							JSONObject ad=jsonAddress.get(0);
							addressid=ad.getString("addressid");
							viewUtil.setTextView(R.id.txtSHR, ad.getString("consignee"));
							viewUtil.setTextView(R.id.txtAddress, ad.getString("address"));
							viewUtil.setTextView(R.id.txtPhone, ad.getString("consigneephone"));
						}
					}else{
						findViewById(R.id.relAddress).setVisibility(View.GONE);
						findViewById(R.id.relNoAddress).setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 2:
				// Each path that posts 2 has shown the loading dialog first, so it is closed here
				// whatever the reply says.
				loading.dismiss();
				JSONObject res;
				try {
					res = JSONHelper.JSONTokener(resString);
					Boolean issucsses = res.getBoolean("success");
					if (issucsses) {
						Toast.makeText(getApplicationContext(), "结算成功", Toast.LENGTH_SHORT).show();
						try{
							//计算剩余能量豆
							double total=Double.parseDouble(viewUtil.getTextViewText(R.id.txtPlantNum));
							double myTotal = Double.parseDouble(getCurrentUser().getBeennum());
							getCurrentUser().setBeennum(DataFormat.formatDouble(myTotal-total, "0.##"));
							getApp().setUser(getCurrentUser());
						}catch(Exception e){
							
						}
						String itemid = res.getString("data");
						String url=Config.weburl.replace("http", "paochi")+"/Order/OderDetail?orderID="+itemid;
						Intent intent3 = new Intent(ChangeNowActivity.this,OrderDetailActivity.class);
						intent3.putExtra("url", url);
						ChangeNowActivity.this.startActivity(intent3);
						ChangeNowActivity.this.finish();
					}else{
						String message=res.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch(JSONException e){
					
					e.printStackTrace();
				}
				break;
			case 3:
				loading.dismiss();
				try {
					res = JSONHelper.JSONTokener(resString);
					Boolean issucsses = res.getBoolean("success");
					if (issucsses) {
						cart =res.getJSONObject("data");
						
						viewUtil.setTextView(R.id.txtTitle,cart.getString("goodsname"));
						viewUtil.setTextView(R.id.txtDou,cart.getString("expnum"));
						viewUtil.loadImageViewByUrlForCircle(R.id.imgCover, cart.getString("coverimg"), 0);
						// The starting quantity comes from the server's cart entry, so the screen
						// may open with more than one item.
						num=cart.getInt("num");
						viewUtil.setTextView(R.id.editNum,num+"");
						viewUtil.setTextView(R.id.txtNum, "×"+num);
						viewUtil.setTextView(R.id.txtPlantNum,DataFormat.formatDouble(num*cart.getDouble("expnum"), "0.##"));						
					} else {
						Toast.makeText(getApplicationContext(), res.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch(JSONException e){
					
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	};

	
	/**
	 * Runs in two steps on one worker: save the quantity, then check out. If the save reply
	 * reports failure, message 2 is posted at once, so the handler shows that reply's message and
	 * no checkout is sent.
	 */
	public void runCheckOut() {
		if (this.isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						List<String> cartids=new LinkedList<String>();
						try {
							// resString first holds the saveCart reply and is then overwritten by
							// the checkOut reply, which the handler reads.
							resString = dao.saveCart(getCurrentUser().getId(), cart.getString("cartid"),num+"");
							Boolean issucsses = JSONHelper.JSONTokener(resString).getBoolean("success");
							if(!issucsses){
								Message msg = handler.obtainMessage();
								msg.arg1 = 2;
								msg.sendToTarget();
								return;
							}
							// The checkout list holds only this one cart id.
							cartids.add(cart.getString("cartid"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						resString = dao.checkOut(getCurrentUser()
								.getId(),addressid, cartids);
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					this.getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Posts message 3, which fills cart and the goods details; until then the quantity and
	 * exchange buttons do nothing.
	 */
	public void runQuickSaveCart() {
		if (this.isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						resString = dao.quickSaveCart(getCurrentUser().getId(), goodsid);
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					this.getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

}
