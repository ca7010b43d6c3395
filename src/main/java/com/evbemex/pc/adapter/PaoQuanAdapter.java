/*
 * Feeds a list of shared posts, held as JSON objects, into a list view. Each row shows the
 * author's avatar and name, a relative time, one thumbnail or a grid of up to nine pictures, a
 * description, an address, a like counter and a follow or delete button. getView binds each row
 * through a cached ViewHolder and attaches listeners that capture that row's JSON.
 * BtnClickListener runs a dao call on a new thread, stores the raw reply in the shared resString
 * and posts a message whose arg1 (1 to 4) tells the handler how to update list and redraw. uid,
 * dao and tabPaoQuan must be set before rows are bound or clicked.
 */
package com.evbemex.pc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.pc.JubaoActivity;
import com.evbemex.pc.PersonDetialActivity;
import com.evbemex.pc.R;
import com.evbemex.pc.TabPaoQuan;
import com.evbemex.pc.album.common.LocalImageHelper;
import com.evbemex.pc.dao.TabPaoQuanDAO;
import com.evbemex.pc.dialog.LoadingDialog;
import com.evbemex.pc.util.DataFormat;
import com.evbemex.pc.util.DisplayUtil;
import com.evbemex.pc.util.JSONHelper;
import com.evbemex.pc.util.SharedPreferencesUtil;
import com.evbemex.pc.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//跑圈列表
public class PaoQuanAdapter extends PaoChiAdapter {
	/**
	 * Parses each post's "inputdate" in getView; DateFormat.parse(String) reads from the start of
	 * the text and may ignore trailing characters, such as fractional seconds.
	 */
	public SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private LoadingDialog loading;
	/**
	 * Raw server reply shared by every BtnClickListener: a worker thread writes it and the handler
	 * reads it. A new request is dropped while the loading dialog is showing, so one reply is not
	 * overwritten by another.
	 */
	private String resString;
	/**
	 * When true, row 0 shows the relTop banner. Clicking the banner, or opening the detail of
	 * one's own post, clears it together with the "newresponse" preference.
	 */
	public boolean newMessage;
	/**
	 * Fixed at construction, so relative times are measured against that moment and do not advance
	 * unless now is reassigned.
	 */
	public Date now;

	public PaoQuanAdapter(Context mContext) {
		super(mContext);
		loading = LoadingDialog.createDialog(mContext);
		newMessage = false;
		now = new Date();
	}

	@Override
	public int getCount() {
		// An empty or null list still reports one row, so getView can fill it with the no-data
		// layout when hasData() is false.
		return (list != null && list.size() > 0) ? list.size() : 1;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (!hasData())
			convertView = inflater.inflate(R.layout.list_item_nodata, null);
		else {
			ViewHolder holder = null;
			// A recycled no-data view carries no tag, so holder stays null and the post layout is
			// inflated instead of reusing the wrong layout.
			if (convertView != null)
				holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				convertView = inflater.inflate(R.layout.list_item_paoquan, null);
				holder = new ViewHolder();
				holder.relTop = (RelativeLayout) convertView.findViewById(R.id.relTop);
				holder.header = (ImageView) convertView.findViewById(R.id.header);
				holder.btnToDetail = (Button) convertView.findViewById(R.id.btnToDetail);
				holder.newRes = (Button) convertView.findViewById(R.id.newRes);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.btnAdd = (Button) convertView.findViewById(R.id.btnAdd);
				holder.gridPics = (NoScrollGridView) convertView.findViewById(R.id.gridPics);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.txtDes = (TextView) convertView.findViewById(R.id.txtDes);
				holder.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
				holder.btnLeft = (Button) convertView.findViewById(R.id.btnLeft);
				holder.btnRight = (Button) convertView.findViewById(R.id.btnRight);
				holder.btnDel = (Button) convertView.findViewById(R.id.btnDel);
				convertView.setTag(holder);
			}
			JSONObject json = list.get(position);
			// Only the first row can show the banner; every other row hides it, so a recycled row
			// never keeps a stale banner.
			if (position == 0 && newMessage) {
				holder.relTop.setVisibility(View.VISIBLE);
				holder.newRes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, PersonDetialActivity.class);
						intent.putExtra("id", "0");

						SharedPreferencesUtil.saveValue(mContext, "newresponse", "false");
						newMessage = false;
						notifyDataSetChanged();
						mContext.startActivity(intent);
					}
				});
			} else
				holder.relTop.setVisibility(View.GONE);
			String pic1;
			// An empty or "null" pic2 means the post has at most one picture, shown in the single
			// ImageView. Otherwise pic1 to pic9 go to the grid. A missing key throws JSONException
			// and skips the rest of the picture binding.
			try {
				pic1 = json.getString("pic2");
				if (pic1.equals("") || pic1.equals("null")) {
					pic1 = json.getString("pic1");
					if (!pic1.equals("") && !pic1.equals("null")) {
						holder.img.setVisibility(View.VISIBLE);
						// The placeholder is set before loading, so a recycled row does not show
						// the previous post's picture while the new one downloads.
						holder.img.setImageResource(R.drawable.default_image);
						DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
						// The list loads a thumbnail URL made by replacing ".jpg" with
						// "_thum.jpg", so "p/a.jpg" becomes "p/a_thum.jpg". The tap handler below
						// opens the full-size pic1 instead.
						ImageLoader.getInstance().displayImage(pic1.replace(".jpg", "_thum.jpg"), holder.img, options);
						final String originalUri = pic1;
						holder.img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Wraps the single full-size URL as a one-item folder, so the
								// pager opens at index 0 with just this picture.
								List<LocalImageHelper.LocalFile> currentFolder = new LinkedList<LocalImageHelper.LocalFile>();
								LocalImageHelper.LocalFile lf = new LocalImageHelper.LocalFile();
								lf.setOriginalUri(originalUri);
								currentFolder.add(lf);
								tabPaoQuan.showViewPager(0, currentFolder);
							}
						});
					} else
						holder.img.setVisibility(View.GONE);
					holder.gridPics.setVisibility(View.GONE);
				} else {
					holder.img.setVisibility(View.GONE);
					holder.gridPics.setVisibility(View.VISIBLE);
					// Gathers the non-empty entries among pic1 to pic9 in key order. Gaps are
					// skipped, so pic1, pic3 and pic4 present make a three-picture grid.
					List<String> listPic = new LinkedList<String>();
					pic1 = json.getString("pic1");
					if (!pic1.equals("null") && !pic1.equals("")) {
						listPic.add(pic1);
					}
					pic1 = json.getString("pic2");
					if (!pic1.equals("null") && !pic1.equals("")) {
						listPic.add(pic1);
					}
					pic1 = json.getString("pic3");
					if (!pic1.equals("null") && !pic1.equals("")) {
						listPic.add(pic1);
					}
					pic1 = json.getString("pic4");
					if (!pic1.equals("null") && !pic1.equals("")) {
						listPic.add(pic1);
					}
					pic1 = json.getString("pic5");
					if (!pic1.equals("null") && !pic1.equals("")) {
						listPic.add(pic1);
					}
					pic1 = json.getString("pic6");
					if (!pic1.equals("null") && !pic1.equals("")) {
						listPic.add(pic1);
					}
					pic1 = json.getString("pic7");
					if (!pic1.equals("null") && !pic1.equals("")) {
						listPic.add(pic1);
					}
					pic1 = json.getString("pic8");
					if (!pic1.equals("null") && !pic1.equals("")) {
						listPic.add(pic1);
					}
					pic1 = json.getString("pic9");
					if (!pic1.equals("null") && !pic1.equals("")) {
						listPic.add(pic1);
					}
					// A new picture adapter is built on every bind. It gets the same tabPaoQuan
					// and also serves as the grid's item-click listener.
					PaoQuanPicAdapter adapter = new PaoQuanPicAdapter(mContext, listPic);
					adapter.tabPaoQuan = this.tabPaoQuan;
					holder.gridPics.setAdapter(adapter);
					holder.gridPics.setOnItemClickListener(adapter);
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			try {
				// Blanks a text that is just "null" (a JSON null); "null" inside a word stays.
				holder.name.setText(json.getString("name").replaceAll("^null$", ""));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				holder.txtDes.setText(json.getString("title").replaceAll("^null$", ""));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				holder.txtAddress.setText(json.getString("address").replaceAll("^null$", ""));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				Date date = df.parse(json.getString("inputdate"));
				// Buckets the age of the post. For example, 5,400,000 ms (90 minutes) passes the
				// hour test and prints "1小时前" by integer division. Anything over four days shows
				// "MM-dd HH:mm". A date later than now gives a negative span and prints "刚刚".
				// Every threshold fits in an int.
				long timespan = now.getTime() - date.getTime();
				if (timespan > (1000 * 60 * 60 * 24 * 4)) {
					holder.time.setText(DataFormat.formatDate(json.getString("inputdate"), "MM-dd HH:mm"));
				} else if (timespan > (1000 * 60 * 60 * 24 * 3)) {
					holder.time.setText("3天前");
				} else if (timespan > (1000 * 60 * 60 * 24 * 2)) {
					holder.time.setText("2天前");
				} else if (timespan > (1000 * 60 * 60 * 24)) {
					holder.time.setText("昨天");
				} else if (timespan > (1000 * 60 * 60)) {
					holder.time.setText((timespan / (1000 * 60 * 60)) + "小时前");
				} else if (timespan > (1000 * 60)) {
					holder.time.setText((timespan / (1000 * 60)) + "分钟前");
				} else
					holder.time.setText("刚刚");
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// A count of zero or less shows the "点赞" label instead of a number.
				int heartnum = json.getInt("heartnum");
				if (heartnum > 0)
					holder.btnRight.setText(json.getString("heartnum"));
				else
					holder.btnRight.setText("点赞");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				String avatarurl = json.getString("avatarurl");
				// An avatar text of "null" falls back to the default image. Otherwise the image is
				// drawn with corners rounded by 25 dp converted to pixels.
				if (avatarurl == null || avatarurl.equals("null") || holder == null || holder.header == null)
					holder.header.setImageResource(R.drawable.default_avatar);
				else {
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext.getApplicationContext(), 25))).build();
					ImageLoader.getInstance().displayImage(avatarurl, holder.header, options);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// isfellow is read first, so a post without it skips this whole block and a
				// recycled row keeps its old buttons. On one's own post the follow button goes
				// INVISIBLE, which keeps its space, and delete is shown.
				boolean isfellow = json.getBoolean("isfellow");
				if (json.getString("uid").equals(tabPaoQuan.activity.getCurrentUser().getId())) {
					holder.btnAdd.setVisibility(View.INVISIBLE);
					holder.btnDel.setVisibility(View.VISIBLE);
				} else {
					holder.btnAdd.setVisibility(View.VISIBLE);
					holder.btnDel.setVisibility(View.INVISIBLE);
					if (isfellow) {
						// This label is what BtnClickListener reads to choose between following
						// and unfollowing, so the text must match the comparison there.
						holder.btnAdd.setText("已关注");
						holder.btnAdd.setBackgroundResource(R.drawable.btn_guanzhu_a_4);
					} else {
						holder.btnAdd.setText("+ 关注");
						holder.btnAdd.setBackgroundResource(R.drawable.btn_guanzhu_a_4);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// One listener per bind serves all five buttons and dispatches on the view id. It
			// holds this row's JSON object, so replies update that object in list.
			BtnClickListener bl = new BtnClickListener(holder.btnAdd, holder.btnRight, holder.btnLeft, holder.btnToDetail, holder.btnDel, json);
			holder.btnAdd.setOnClickListener(bl);
			holder.btnRight.setOnClickListener(bl);
			holder.btnLeft.setOnClickListener(bl);
			holder.btnToDetail.setOnClickListener(bl);
			holder.btnDel.setOnClickListener(bl);
			// A long press on the picture, the description or a grid item offers to report the
			// post.
			holder.img.setOnLongClickListener(new LongClickListener(json));
			holder.txtDes.setOnLongClickListener(new LongClickListener(json));
			holder.gridPics.setOnItemLongClickListener(new ItemLongClickListener(json));
		}

		return convertView;
	}

	private class LongClickListener implements View.OnLongClickListener {
		private JSONObject json;

		public LongClickListener(JSONObject json) {
			this.json = json;
		}

		@Override
		public boolean onLongClick(View v) {
			// On confirm, opens the report screen with the post id as "shareid" and the author as
			// "reportuid". If either key is missing, the screen still opens without that extra.
			// Cancel does nothing.
			new AlertDialog.Builder(mContext).setMessage("确定要举报该内容？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					try {
						String id = json.getString("id");
						intent.putExtra("shareid", id);
						intent.putExtra("reportuid", json.getString("uid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.setClass(mContext, JubaoActivity.class);
					mContext.startActivity(intent);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			// Returns true, so the long press is consumed and the view's own click handler (the
			// picture viewer) does not also run.
			return true;
		}
	}

	/**
	 * Caches the row's view lookups; stored as the row view's tag and read back when the view is
	 * recycled.
	 */
	private class ViewHolder {
		RelativeLayout relTop;
		ImageView header;
		Button btnToDetail, newRes;
		TextView name, time;
		Button btnAdd;
		ImageView img;
		TextView txtDes;
		NoScrollGridView gridPics;
		TextView txtAddress;
		Button btnLeft, btnRight, btnDel;
	}

	/**
	 * Handles the five row buttons for one post, together with the network calls they start and
	 * the replies to them.
	 */
	private class BtnClickListener implements View.OnClickListener {
		private Button btnCare;
		private Button btnPrise;
		private Button btnToDetail;
		private Button btnComment;
		private JSONObject json;
		private Button btnDel;

		public BtnClickListener(Button btnCare, Button btnPrise, Button btnComment, Button btnToDetail, Button btnDel, JSONObject json) {
			this.btnCare = btnCare;
			this.btnPrise = btnPrise;
			this.btnToDetail = btnToDetail;
			this.btnComment = btnComment;
			this.json = json;
			this.btnDel = btnDel;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnAdd:
					// Only the exact label "+ 关注" triggers a follow. Any other label, such as
					// "已关注", triggers an unfollow.
					String txt = btnCare.getText().toString();
					try {
						String uid = json.getString("uid");
						if (txt.equals("+ 关注"))
							runAddFellow(uid);
						else
							CancelFellow(uid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case R.id.btnLeft:
					String runshareid;
					try {
						runshareid = json.getString("id");
						// The post id is stored on tabPaoQuan before showInput, so the comment
						// typed there goes to this post.
						tabPaoQuan.runshareid = runshareid;

						tabPaoQuan.showInput();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case R.id.btnRight:
					String id;
					try {
						
						id = json.getString("id");
						shareHeart(id);
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					break;
				case R.id.btnDel:
					String shareID;
					try {
						shareID = json.getString("id");
						runDel(shareID);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				case R.id.btnToDetail:
					//跳转到详情
					String authorUid;
					try {
						authorUid = json.getString("uid");

						String username = json.getString("name");
						String avatarurl = json.getString("avatarurl");
						String shareid = json.getString("id");

						Intent intent = new Intent(mContext, PersonDetialActivity.class);
						intent.putExtra("userId", authorUid);
						intent.putExtra("username", username);
						intent.putExtra("avatarurl", avatarurl);
						intent.putExtra("id", shareid);

						// Opening the detail of one's own post counts as reading its new replies,
						// so the banner flag is cleared just as a banner click clears it.
						if (authorUid.equals(tabPaoQuan.activity.getCurrentUser().getId())) {

							SharedPreferencesUtil.saveValue(mContext, "newresponse", "false");
							newMessage = false;
							notifyDataSetChanged();
						}

						mContext.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}

		/**
		 * Created when the listener is built in getView on the UI thread, so the no-argument
		 * Handler binds to that thread's looper. Its updates to list and the views therefore run
		 * on the UI thread.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 selects the reply type: 1 follow, 2 unfollow, 3 like, 4 delete. Each case
				// dismisses the loading dialog before parsing, so a failed parse still releases
				// the gate for new requests.
				switch (msg.arg1) {
					case 1:
						try {
							loading.dismiss();
							JSONObject json = JSONHelper.JSONTokener(resString);
							boolean success = json.getBoolean("success");
							if (success) {
								// Every post by the same author is marked followed, not only this
								// row, so all of that author's follow buttons agree after the
								// redraw.
								String uid = BtnClickListener.this.json.getString("uid");
								for (JSONObject s : list) {
									if (s.getString("uid").equals(uid))
										s.put("isfellow", true);
								}
								notifyDataSetChanged();
							} else {
								Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 2:
						try {
							loading.dismiss();
							JSONObject json = JSONHelper.JSONTokener(resString);
							boolean success = json.getBoolean("success");
							if (success) {
								// The unfollow success mirrors case 1 and clears isfellow on every
								// post by that author.
								String uid = BtnClickListener.this.json.getString("uid");
								for (JSONObject s : list) {
									if (s.getString("uid").equals(uid))
										s.put("isfellow", false);
								}
								notifyDataSetChanged();
							} else {
								Toast.makeText(mContext, "取消关注失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 3:
						try {
							loading.dismiss();
							JSONObject json = JSONHelper.JSONTokener(resString);
							boolean success = json.getBoolean("success");
							if (success) {
								// The like count is raised locally on this post's JSON without
								// reloading. For example, heartnum 0 becomes 1, so the button
								// switches from "点赞" to "1".
								int heartnum = BtnClickListener.this.json.getInt("heartnum");
								heartnum++;
								BtnClickListener.this.json.put("heartnum", heartnum);
								notifyDataSetChanged();
							} else {
								Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 4:
						try {
							loading.dismiss();
							JSONObject json = JSONHelper.JSONTokener(resString);
							boolean success = json.getBoolean("success");
							if (success) {
								Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
								// JSONObject does not override equals, so this removes the exact
								// object this listener holds, leaving other posts with equal
								// content in place.
								getList().remove(BtnClickListener.this.json);
								notifyDataSetChanged();
							} else {
								Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
				}
			}
		};

		/**
		 * Returns at once if the loading dialog is already up. resString is assigned before the
		 * message is sent, so the handler reads this call's reply.
		 */
		public void runAddFellow(final String fellowuid) {
			if (loading.isShowing())
				return;
			loading.show();

			new Thread() {
				public void run() {
					// uid here is the adapter's field, passed as the acting user; the post
					// author's uid is the fellowuid argument.
					resString = dao.AddFellow(uid, fellowuid);
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}.start();
		}

		public void CancelFellow(final String fellowuid) {
			if (loading.isShowing())
				return;
			loading.show();

			new Thread() {
				public void run() {
					// Same flow as runAddFellow, with reply code 2, which clears the follow mark.
					resString = dao.CancelFellow(uid, fellowuid);
					Message msg = handler.obtainMessage();
					msg.arg1 = 2;
					msg.sendToTarget();
				}
			}.start();
		}

		public void shareHeart(final String runshareid) {
			if (loading.isShowing())
				return;
			loading.show();

			new Thread() {
				public void run() {
					// Reply code 3 makes the handler add one to this post's local heartnum.
					resString = dao.shareHeart(uid, runshareid);
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					msg.sendToTarget();
				}
			}.start();
		}

		public void runDel(final String shareID) {
			if (loading.isShowing())
				return;
			loading.show();

			new Thread() {
				public void run() {
					// Reply code 4 makes the handler remove this listener's post object from the
					// list.
					resString = dao.delRunShare(uid, shareID);
					Message msg = handler.obtainMessage();
					msg.arg1 = 4;
					msg.sendToTarget();
				}
			}.start();
		}
	}

	/**
	 * Grid counterpart of LongClickListener, reporting the whole post whichever picture is
	 * long-pressed. It returns true so the press is consumed and the grid's item click does not
	 * also fire.
	 */
	private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private JSONObject json;

		public ItemLongClickListener(JSONObject json) {
			this.json = json;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			new AlertDialog.Builder(mContext).setMessage("确定要举报该内容？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					try {
						String id = json.getString("id");
						intent.putExtra("shareid", id);
						intent.putExtra("reportuid", json.getString("uid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.setClass(mContext, JubaoActivity.class);
					mContext.startActivity(intent);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			return true;
		}
	}

	public String uid;
	public TabPaoQuanDAO dao;
	public TabPaoQuan tabPaoQuan;
}
