/*
 * Shows the user's shopping cart, lets them select, edit and delete goods, and sends the selected
 * ones to order confirmation. Loading and saving run a CartDAO call on a worker thread. The thread
 * stores the raw response in a field and posts a message whose arg1 tells the handler which
 * response to parse on the main thread. Selection is a set of goodsid strings held by the adapter,
 * and the activity's own set keeps a copy across edit mode and reloads. After a load the handler
 * either selects everything or restores that copy. updateView recomputes the item count, the
 * energy-bean sum and the user's balance after each change.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.evbemex.pc.adapter.CartAdapter;
import com.evbemex.pc.dao.CartDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.DataFormat;
import com.evbemex.pc.util.JSONHelper;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends BaseActivity {
	private ListView list;
	private CartDAO dao;
	public Button btnLeft, btnRight;
	private CartAdapter adapter;
	private String resCart, resString;
	private boolean isAll;
	/**
	 * Also refreshed by updateView from the current user's beennum; the settle check compares
	 * against it.
	 */
	public double myTotal;
	/**
	 * Selection kept outside the adapter: the pre-edit selection during edit mode, or the
	 * selection captured in onResume before a reload.
	 */
	public HashSet<String> set = new HashSet<String>();

	/**
	 * Tells the load handler whether to select every loaded row or to restore set.
	 */
	public boolean needSelectAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);

		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.btnEdit);
		viewUtil.setViewLister(R.id.imgDD);

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);

		list = (ListView) findViewById(R.id.list);
		adapter = new CartAdapter(this);
		adapter.cartActivity = this;
		list.setAdapter(adapter);

		dao = new CartDAO();

		// The load is asynchronous, and its message is handled only after onCreate returns, so the
		// flags set below are already in place when the handler runs.
		runGetCart();

		isAll = false;

		needSelectAll = true;

		myTotal = 0;// 用户当前能量豆总数
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps a copy of the current selection before reloading, so the load handler restores it
		// instead of selecting everything. On first open the load from onCreate is still running
		// (loading is showing): it selects all, and runGetCart skips its request.
		if (!loading.isShowing()) {
			this.set = new HashSet<String>(this.adapter.set);// 记录当前设置为选择的商品
			needSelectAll = false;
		}
		runGetCart();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			this.finish();
			break;
		case R.id.btnEdit:
			// The same button toggles: in edit mode it saves, otherwise it enters edit mode.
			if (adapter.idEdit) {
				this.runSaveCart();
			} else {
				adapter.idEdit = true;
				// Keeps the current selection for the save handler to restore and starts edit mode
				// with nothing selected, so deletions only hit rows picked while editing.
				set = adapter.set;
				adapter.set = new HashSet<String>();
				viewUtil.setButtonText(R.id.btnEdit, "保存");
				adapter.notifyDataSetChanged();
				btnRight.setText("删除");
				Drawable left = getResources().getDrawable(R.drawable.d0);
				left.setBounds(0, 0, 64, 64);
				btnLeft.setCompoundDrawables(left, null, null, null);
				viewUtil.setTextView(R.id.txtShare, "共0件");
				viewUtil.setTextView(R.id.txtPlantNum, "0");
			}
			break;
		case R.id.imgDD:
			Intent intent1 = new Intent(this, OrdersActivity.class);
			startActivity(intent1);
			break;
		case R.id.btnLeft:
			this.changeSelectList();
			break;
		case R.id.btnRight:
			if (adapter.idEdit) {// 删除操作
				// Deletion is local: rows whose goodsid is selected leave the adapter's list, and
				// the server sees the change only when the cart is saved.
				HashSet<String> set = adapter.set;// 集合中存的是所有选中的商品id
				adapter.set = new HashSet<String>();// 清空所选商品ID集合
				List<JSONObject> list = adapter.getList();
				// Rows are collected first and removed afterwards, so nothing is removed from list
				// while the for-each loop is iterating it.
				List<JSONObject> listremove = new LinkedList<JSONObject>();
				for (JSONObject o : list) {
					try {
						String id = o.getString("goodsid");
						if (set.contains(id)) {// 需要删除的商品就装入listremove集合中
							listremove.add(o);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				for (JSONObject o : listremove) {
					list.remove(o);// 删除
				}
				this.adapter.notifyDataSetChanged();
				updateView();
				break;
			} else {// 结算操作
				JSONArray ja = new JSONArray();

				List<JSONObject> listTemp = adapter.getList();// 取出我的购物车里商品列表

				// 检测是否选择了商品
				if (adapter.set.size() == 0) {
					android.widget.Toast.makeText(getApplicationContext(),
							"请选择商品", android.widget.Toast.LENGTH_SHORT).show();
					break;
				}

				// 检测当前使用的能量豆是否超过用户本身的
				double j = 0;
				try {
					// Reads back the bean sum that updateView wrote; if the text can't be parsed,
					// the check uses 0 and passes.
					j = Double
							.parseDouble(viewUtil.getTextViewText(R.id.txtPlantNum));
				} catch (Exception e) {
				}
				if (j > this.myTotal) {
					android.widget.Toast.makeText(getApplicationContext(),
							"您的能量豆不足", android.widget.Toast.LENGTH_SHORT).show();
					break;
				}

				Intent intent = new Intent(this, ConfirmOrderActivity.class);

				// 点击确定下单转入确认订单页

				for (JSONObject js : listTemp) {
					// 如果JSON符合已选择的商品条件
					try {
						String id = js.getString("goodsid");

						if (adapter.set.contains(id)) {
							ja.put(js);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				intent.putExtra("data", ja.toString());

				startActivityForResult(intent, 1);
				break;
			}
		}
	}

	/**
	 * 选择/取消选择所有商品
	 */
	public void changeSelectList() {
		// isAll only tracks this button's own toggling, so a tap after selecting every row by hand
		// re-adds them instead of clearing.
		if (!isAll) {
			isAll = true;
			// 加入全部id
			List<JSONObject> listTemp = adapter.getList();// 取出我的购物车里商品列表
			for (JSONObject object : listTemp) {
				try {
					String id = object.getString("goodsid");
					adapter.set.add(id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
			Drawable left = getResources().getDrawable(R.drawable.d1);
			left.setBounds(0, 0, 64, 64);
			btnLeft.setCompoundDrawables(left, null, null, null);
		} else {
			adapter.set.clear();
			isAll = false;
			adapter.notifyDataSetChanged();
			Drawable left = getResources().getDrawable(R.drawable.d0);
			left.setBounds(0, 0, 64, 64);
			btnLeft.setCompoundDrawables(left, null, null, null);
		}
		this.updateView();
	}

	/**
	 * 更新"/"左边的数量、"共"右边的数量
	 */
	public void updateView() {
		// 计算选中的商品个数
		int i = 0;
		double j = 0;
		HashSet<String> set = adapter.set;// 集合中存的是所有选中的商品id
		List<JSONObject> listTemp = adapter.getList();// 取出我的购物车里商品列表
		// Example: selected rows with num 2, expnum 1.5 and num 1, expnum 3 give i = 3 and j =
		// 2*1.5 + 1*3 = 6. A JSONException ends that row's contribution at the field that failed.
		for (JSONObject json : listTemp) {
			try {
				String id = json.getString("goodsid");
				if (set.contains(id)) {// 如果选择的集合中包含了某个商品
					i += json.getInt("num");// 那么就将这个商品的数量累加起来
					j += (json.getDouble("expnum") * json
							.getInt("num"));// 将商品的能量奖励（单个）*数量累加起来
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs once per row, so with an empty list the icon is left as it was.
			if (adapter.set.size() == adapter.getCount()) {// 如果当前已选择的商品和总的商品数一样
															// 那么就切换成选中全部的图标
				Drawable left = getResources().getDrawable(R.drawable.d1);
				left.setBounds(0, 0, 64, 64);
				btnLeft.setCompoundDrawables(left, null, null, null);
			} else {// 否则就是未选中全部的状态显示
				Drawable left = getResources().getDrawable(R.drawable.d0);
				left.setBounds(0, 0, 64, 64);
				btnLeft.setCompoundDrawables(left, null, null, null);
			}
		}
		// 更新全部文本
		viewUtil.setTextView(R.id.txtShare, "共" + i + "件");
		// Without a usable beennum the balance shows 0, but myTotal keeps its previous value.
		if (getCurrentUser().getBeennum() != null
				&& !getCurrentUser().getBeennum().equals("")
				&& !getCurrentUser().getBeennum().equals("null")) {
			viewUtil.setTextView(R.id.txtMyPlantNum, getCurrentUser().getBeennum());
			myTotal = Double.parseDouble(getCurrentUser().getBeennum());
		} else {
			viewUtil.setTextView(R.id.txtMyPlantNum, "0");
		}

		// 更新能量豆文本
		viewUtil.setTextView(R.id.txtPlantNum,
				DataFormat.formatDouble(j, "0.##"));
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the request kind: 1 for a loaded cart, 2 for a save result.
			switch (msg.arg1) {
			case 1:
				/** 加载购物车信息 */
				loading.dismiss();
				try {
					// 放进adapter重新绘制
					adapter.set.clear();// 清空值
					// Selection and rows are both cleared before the new rows are added, so a
					// reload never keeps stale rows.
					adapter.getList().clear();// 清空当前列表

					// 服务端取回来的JSON临时集合
					List<JSONObject> temp = JSONHelper.JSONArray(resCart);
					// 适配器当前的JSON集合
					List<JSONObject> temp1 = adapter.getList();

					adapter.addAll(temp);

					if (needSelectAll) {// 如果要全选，那就把需要选择的商品都加进去
						for (JSONObject jo : temp1) {
							adapter.set.add(jo.getString("goodsid"));
						}
						for (JSONObject jo : temp) {
							adapter.set.add(jo.getString("goodsid"));
						}
					} else {// 从还原集合中移除当前列表里已不存在的ID
						// tempSet gathers every goodsid now shown. Saved ids missing from it are
						// removed in a second pass, because removing from a HashSet while
						// iterating it throws ConcurrentModificationException.
						HashSet<String> tempSet = new HashSet<String>();// 临时集合
						HashSet<String> needRemoveSet = new HashSet<String>();// 待移除的集合
						for (JSONObject object : temp1) { // 该集合中存的都是未删除的id
							tempSet.add(object.getString("goodsid"));
						}
						for (JSONObject object : temp) { // 该集合中存的都是未删除的id
							tempSet.add(object.getString("goodsid"));
						}

						for (String s : CartActivity.this.set) {
							if (!tempSet.contains(s)) {// 该ID不在当前集合中，就放到needRemoveSet集合中
								needRemoveSet.add(s);
							}
						}
						// 移除这些ID
						for (String s : needRemoveSet) {
							CartActivity.this.set.remove(s);
						}

						// The adapter and the activity now share one set object, so later
						// selection changes in the adapter also change set.
						adapter.set = set;
					}

					adapter.notifyDataSetChanged();

					/** 更新底部显示 */
					Drawable left = getResources().getDrawable(R.drawable.sc1);
					left.setBounds(0, 0, 64, 64);
					btnLeft.setCompoundDrawables(left, null, null, null);
					updateView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				/** 加载保存购物车信息 */
				loading.dismiss();
				try {
					JSONObject res = JSONHelper.JSONTokener(resString);
					Boolean issucsses = res.getBoolean("success"); // 取得保存结果
					if (issucsses) {

						android.widget.Toast.makeText(getApplicationContext(),
								"保存成功", Toast.LENGTH_SHORT).show();
						// Success leaves edit mode and restores the selection saved when editing
						// began; on failure the server message is shown and edit mode stays on.
						adapter.idEdit = false;
						adapter.set = set;
						viewUtil.setButtonText(R.id.btnEdit, "编辑");
						adapter.notifyDataSetChanged();
						btnRight.setText("结算");
					} else {
						String message = res.getString("message"); // 取得返回提示信息
						android.widget.Toast.makeText(getApplicationContext(),
								message, Toast.LENGTH_SHORT).show();
					}
					updateView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 请求加载购物车数据
	 */
	public void runGetCart() {
		if (isNetworkConnected()) {
			// A showing loading dialog marks a request in flight, so a second call is dropped
			// rather than overlapping it.
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						// resCart is written on the worker thread and read only by the handler
						// after the message arrives on the main thread.
						resCart = dao.getCart(getCurrentUser().getId());

						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			android.widget.Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求数据保存
	 */
	public void runSaveCart() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();// 显示重新加载信息
				new Thread() {
					@Override
					public void run() {
						// Sends the adapter's whole current list, including local deletions, as
						// the cart to save.
						resString = dao.saveCart(getCurrentUser().getId(),
								adapter.getList());
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			android.widget.Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

}
