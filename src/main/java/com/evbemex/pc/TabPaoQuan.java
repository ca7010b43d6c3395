/*
 * Runs a pull-to-refresh feed of shared posts inside MainActivity, together with a comment bar, a
 * full-screen image pager and a popup for taking or choosing a photo. Each network request runs on
 * its own Thread and posts a Message to the shared handler, whose arg1 decides how the reply
 * updates the adapter or the views. The constructor wires up the list, pager and keyboard
 * listener, then checks for new comments. That reply stores the flag in SharedPreferences and
 * starts a pull-down refresh, which loads the first page. Pull-up loads then append later pages,
 * using the adapter's current row count as the offset.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.evbemex.pc.adapter.PaoQuanAdapter;
import com.evbemex.pc.album.common.LocalImageHelper;
import com.evbemex.pc.album.widget.AlbumViewPager;
import com.evbemex.pc.album.widget.MatrixImageView;
import com.evbemex.pc.dao.TabPaoQuanDAO;
import com.evbemex.pc.dialog.LoadingDialog;
import com.evbemex.pc.util.JSONHelper;
import com.evbemex.pc.util.SharedPreferencesUtil;
import com.evbemex.pc.util.ViewUtil;
import com.evbemex.pc.view.MyRelativeLayout;
import com.evbemex.pc.view.OnSoftKeyboardListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves every view that registers this object and dispatches on view id.
 * onSingleTap closes the image pager.
 */
public class TabPaoQuan  implements View.OnClickListener, MatrixImageView.OnSingleTapListener {
	private PullToRefreshListView mPullListView;
	private View view;
	public MainActivity activity;
	private PaoQuanAdapter adapter;
	private ListView mListView;
	private boolean needLoad;
	private View pagerContainer;
	private AlbumViewPager viewpager;
	private MyRelativeLayout mainRelativeLayout;
	private EditText editContent;
	private RelativeLayout comment;
	private ViewUtil viewUtil;
	private String resUserInfo;
	private LoadingDialog loading;
	private TextView mCountView;
	private TabPaoQuanDAO dao;
	private PopupWindow popupWindow;
	/**
	 * Id of the share that the comment bar posts to; runComment sends whatever value is here when
	 * it starts, so it has to be set before sending.
	 */
	public String runshareid;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			viewpager.getAdapter();
		}

	};

	public TabPaoQuan(View view, MainActivity a) {
		this.view = view;
		this.activity = a;
		dao = new TabPaoQuanDAO();
		loading = LoadingDialog.createDialog(a);
		this.viewUtil = new ViewUtil(a);
		needLoad = true;
		// The pull-to-refresh list is built in code and added to this container from the passed-in
		// view, filling it in both directions.
		final LinearLayout linePaoQuan = (LinearLayout) view
				.findViewById(R.id.linePaoQuan);
		LayoutInflater layoutInflater = LayoutInflater.from(a);
		view = layoutInflater.inflate(R.layout.tab_paoquan, null);
		mPullListView = new PullToRefreshListView(a);
		LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mPullListView.setLayoutParams(viewLayout);
		linePaoQuan.addView(mPullListView);

		// Pull-down reloads from the start, while scroll loading fetches further pages; the
		// handler turns scroll loading off once a page comes back empty.
		mPullListView.setPullRefreshEnabled(true);
		mPullListView.setScrollLoadEnabled(true);

		mListView = mPullListView.getRefreshableView();
		mListView.setSelector(R.drawable.list_selector);

		mListView.setDivider(null);

		// The adapter gets a back-reference, the user id and the DAO, so its rows can call into
		// this tab and make requests of their own.
		adapter = new PaoQuanAdapter(a);
		adapter.tabPaoQuan = this;
		adapter.uid = a.getCurrentUser().getId();
		adapter.dao = dao;
		mListView.setAdapter(this.adapter);

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						setLastUpdateTime();
						Log.i("", "up");
						// Offset "0" makes runGetShareList clear the list before the first page
						// arrives.
						runGetShareList("0", adapter.pagesize + "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						setLastUpdateTime();
						// The offset is the number of rows already shown: with 20 rows and a page
						// size of 10 it asks for index 20, so each new page follows on without
						// overlap.
						runGetShareList(adapter.getList().size() + "",
								adapter.pagesize + "");
						Log.i("", "down");
					}
				});

		// The pager and comment views live in the activity layout, not in the tab view, so they
		// are looked up through the activity.
		pagerContainer = a.findViewById(R.id.pagerview);
		viewpager = (AlbumViewPager) a.findViewById(R.id.albumviewpager);
		viewpager.setOnPageChangeListener(pageChangeListener);
		viewpager.setOnSingleTapListener(this);

		mainRelativeLayout = (MyRelativeLayout) a
				.findViewById(R.id.mainRelativeLayout);
		comment = (RelativeLayout) a.findViewById(R.id.resendmessage);
		editContent = (EditText) a.findViewById(R.id.editContent);
		a.findViewById(R.id.sendMessage).setOnClickListener(this);

		mainRelativeLayout
				.setOnSoftKeyboardListener(new OnSoftKeyboardListener() {

					@Override
					public void onShown() {
						comment.setVisibility(View.VISIBLE);
						editContent.setFocusable(true);
						editContent.setFocusableInTouchMode(true);
						editContent.requestFocus();
					}

					@Override
					public void onHidden() {
						// The bar becomes INVISIBLE here and keeps its layout space, while a
						// successful comment sets it to GONE.
						comment.setVisibility(View.INVISIBLE);
					}
				});

		// The handler case for this reply also starts the first list load, so the feed loads only
		// after this check returns.
		runCheckNewComment();
	}

	public void reLoad() {
		mPullListView.doPullRefreshing(false, 500);
	}

	/**
	 * Unlike the keyboard listener, this also forces the soft keyboard open, so a caller can open
	 * the comment bar without the user tapping the field.
	 */
	public void showInput() {
		comment.setVisibility(View.VISIBLE);
		editContent.setFocusable(true);
		editContent.setFocusableInTouchMode(true);
		editContent.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(MainActivity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editContent, InputMethodManager.SHOW_FORCED);
	}

	public void showViewPager(int position, List<LocalImageHelper.LocalFile> currentFolder) {
		pagerContainer.setVisibility(View.VISIBLE);
		// A new adapter is made on each call, so the pager shows exactly the given folder,
		// starting at position.
		viewpager.setAdapter(viewpager.new LocalViewPagerAdapter(currentFolder));
		viewpager.setCurrentItem(position);
		AnimationSet set = new AnimationSet(true);
		// 由小变大动画
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
				pagerContainer.getWidth() / 2, pagerContainer.getHeight() / 2);
		scaleAnimation.setDuration(300);
		set.addAnimation(scaleAnimation);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(200);
		set.addAnimation(alphaAnimation);
		pagerContainer.startAnimation(set);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private void runGetShareList(final String index, final String pageSize) {
		// Offset "0" marks a fresh load: scroll loading is switched back on and the old rows are
		// cleared before the request.
		if (index.equals("0")) {
			mPullListView.setScrollLoadEnabled(true);
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		if (activity.isNetworkConnected()) {
			// Background threads hand the response to the handler in their own message's obj, so
			// list, comment and new-comment requests running at once never read each other's reply.
			new Thread() {
				public void run() {

					Message msg = handler.obtainMessage();
					msg.obj = dao.getShareList(activity.getCurrentUser().getId(),
							index, pageSize);
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}.start();
		} else {
			// Both completions are called because the request may have come from either direction;
			// this stops whichever indicator is running.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			Toast.makeText(
					activity,
					activity.getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; any other time is formatted as month-day hour:minute.
		return 0 == time ? "" : mDateFormat.format(new Date(time));
	}

	// arg1 tells which background request has finished
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonParser;
			switch (msg.arg1) {
			case 1:
				try {
					// The refresh indicators are ended before parsing, so they stop even if the
					// reply cannot be read.
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					final List<JSONObject> temp = JSONHelper.JSONArray((String) msg.obj);
					if (temp.size() == 0) {
						// An empty page means there is nothing more to load, until the next
						// pull-down turns scroll loading on again.
						mPullListView.setScrollLoadEnabled(false);
					} else {
						// Rows are appended, not replaced; a pull-down has already cleared the
						// list in runGetShareList.
						adapter.addAll(temp);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, activity.getResources().getString(
							R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
				}
				break;

			case 2:
				// Closes the dialog that runSignIn opened.
				loading.dismiss();
				try {
					// Reads the resUserInfo field, not msg.obj, and writes its beennum value into
					// txtTotal.
					jsonParser = JSONHelper.JSONTokener(resUserInfo);
					viewUtil.setTextView(R.id.txtTotal, jsonParser.getString("beennum"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 3:
				loading.dismiss();
				try {
					jsonParser = JSONHelper.JSONTokener((String) msg.obj);
					boolean success = jsonParser.getBoolean("success");
					// On success the bar is hidden, the text cleared and the keyboard closed,
					// ready for the next comment.
					if (success) {
						Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT)
								.show();
						comment.setVisibility(View.GONE);
						editContent.setText("");
						InputMethodManager imm = (InputMethodManager) activity
								.getSystemService(MainActivity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
					} else {
						// On failure the reply's own message is shown to the user.
						String message = jsonParser.getString("message");
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, activity.getResources().getString(
							R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				// Only the exact string "false" clears the flag; any other reply, including null,
				// marks new messages.
				if ("false".equals(msg.obj)) {
					adapter.newMessage = false;
				} else {
					adapter.newMessage = true;
				}
				// Stored as the text "true" or "false" under the key that changeCurrent reads
				// back.
				SharedPreferencesUtil.saveValue(activity, "newresponse", adapter.newMessage + "");
				mPullListView.doPullRefreshing(true, 500);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Brings the adapter's new-message flag in line with the stored "newresponse" value.
	 */
	public void changeCurrent() {
		String newresponse = SharedPreferencesUtil.getValue(activity,
				"newresponse");
		// A missing value or any string other than "true" counts as no new messages.
		if (newresponse != null && newresponse.equals("true")) {
			// The list is redrawn only when the flag actually changes.
			if (!adapter.newMessage) {
				adapter.newMessage = true;
				adapter.notifyDataSetChanged();
			}
		} else {
			if (adapter.newMessage) {
				adapter.newMessage = false;
				adapter.notifyDataSetChanged();
			}
		}
	}

	// 加载和拍照窗口
	public void showPopupMenu() {
		View menuView = activity.getLayoutInflater().inflate(
				R.layout.personal_set_menu, null, true);
		menuView.findViewById(R.id.buttonCam).setOnClickListener(this);
		menuView.findViewById(R.id.buttonCancel).setOnClickListener(this);
		menuView.findViewById(R.id.buttonPhoto).setOnClickListener(this);
		menuView.findViewById(R.id.cancle).setOnClickListener(this);
		// Full screen and focusable, so the popup takes touches and back presses until one of its
		// buttons dismisses it.
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		popupWindow.showAtLocation((View) activity.findViewById(R.id.parent),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		ColorDrawable dw = new ColorDrawable(0x90000000);
		// The background is set after showing, and update() applies it to the window that is
		// already on screen.
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgShare:
			showPopupMenu();
			break;
		case R.id.sendMessage:
			runComment();
			break;
		case R.id.newRes:
			Intent detailIntent = new Intent(activity, PersonDetialActivity.class);
			activity.startActivity(detailIntent);
			break;

		case R.id.buttonCancel:
		case R.id.cancle:
			popupWindow.dismiss();
			break;
		// 拍照
		case R.id.buttonCam:
			popupWindow.dismiss();
			// The shared image selection is reset before capturing, so the new picture starts a
			// fresh selection.
			LocalImageHelper.getInstance().getCheckedItems().clear();
			LocalImageHelper.getInstance().setCurrentSize(0);
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String cameraPath = LocalImageHelper.getInstance().setCameraImgPath();
			// EXTRA_OUTPUT makes the camera write the photo to the path prepared by
			// LocalImageHelper; request code 2 tells this result apart from the album's 1.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
			activity.startActivityForResult(cameraIntent, 2);
			break;
		// 从相册选择
		case R.id.buttonPhoto:
			popupWindow.dismiss();
			LocalImageHelper.getInstance().getCheckedItems().clear();
			LocalImageHelper.getInstance().setCurrentSize(0);
			Intent albumIntent = new Intent(activity, LocalAlbum.class);
			// Request code 1 marks the result of picking from the album.
			activity.startActivityForResult(albumIntent, 1);
			break;
		case R.id.imgFriend:
			Intent intent = new Intent(activity, MyFriendActivity.class);
			activity.startActivity(intent);
			break;
		}
	}

	public void runSignIn() {
		if (activity.isNetworkConnected()) {
			// While the dialog is showing, further taps are ignored, which prevents duplicate
			// submissions.
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					// This thread makes no request; it only posts message 2, which the handler
					// answers from resUserInfo.
					public void run() {
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void runComment() {
		if (activity.isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						Message msg = handler.obtainMessage();
						// The comment text is read on the background thread at send time, together
						// with the current runshareid.
						msg.obj = dao.comment(activity.getCurrentUser().getId(),
								runshareid, editContent.getText().toString());
						msg.arg1 = 3;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void runCheckNewComment() {
		if (activity.isNetworkConnected()) {
			// No loading dialog is shown here, so this check runs silently at startup.
			new Thread() {
				public void run() {
					Message msg = handler.obtainMessage();
					msg.obj = dao.checkNewComment(activity.getCurrentUser()
									.getId());
					msg.arg1 = 4;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSingleTap() {
		// Fades out over 300 ms; the visibility is set to GONE right after the fade starts.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(300);
		pagerContainer.startAnimation(animation);
		pagerContainer.setVisibility(View.GONE);
	}
}
