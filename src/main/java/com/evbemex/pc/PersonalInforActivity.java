/*
 * Shows the current user's profile fields and lets each be edited in its own screen, redrawing
 * them whenever one of those screens returns. Changing the avatar runs as a chain: a popup offers
 * camera or gallery, and the picked image goes to the system crop action at 200x200. The cropped
 * bitmap is written as head.jpg under the fixed folder, then a worker thread uploads that file and
 * posts message 1 with the returned image url. The handler then starts a second thread that stores
 * the url on the user's record, and on message 2 checks the reply and updates the cached user. The
 * fields postRes and url carry results from the worker threads to the handler, and the loading
 * dialog being shown blocks a second request from starting.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evbemex.pc.dao.PersonalInforDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;
import com.evbemex.pc.util.SharedPreferencesUtil;
import com.evbemex.pc.util.UploadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInforActivity extends BaseActivity {

	/**
	 * Folder where setPicToView writes head.jpg; it must end with a slash because setPicToView
	 * appends the file name directly.
	 */
	private static String path = "/sdcard/paochi/";// sd路径
	private PopupWindow popupWindow;

	private PersonalInforDAO dao;

	/**
	 * Raw reply of the last upload or update request, written on a worker thread and read by the
	 * handler.
	 */
	private String postRes;
	/**
	 * Image url returned by the upload, or null when the reply had none; runUpdateUserInfo sends
	 * it and message 2 stores it once the server accepts it.
	 */
	private String url;

	/**
	 * Becomes true only after the server confirms a new avatar in message 2.
	 */
	private boolean needReload;

	// 用来刷新用户信息的界面
	Handler handler = new Handler() {
		// arg1 tells the two replies apart: 1 arrives after the file upload thread ends, 2 after
		// the avatar update thread ends.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.arg1) {
			case 1:
				// Dismissing first matters, because runUpdateUserInfo only starts its thread while
				// the loading dialog is not showing.
				loading.dismiss(); // 隐藏动画
				if (url == null || url.equals("") || url.equals("http://image.host.example")) {
					Toast.makeText(PersonalInforActivity.this, "上传头像出错",
							Toast.LENGTH_LONG).show();
				} else {
					runUpdateUserInfo();// 之后更新服务器上面的头像地址字段
				}
				break;
			case 2:
				loading.dismiss(); // 隐藏动画
				JSONObject objectTemp = null;
				try {
					objectTemp = JSONHelper.JSONTokener(postRes);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// These defaults make a reply without a "success" field take the else branch and
				// show the generic error.
				boolean success = false;
				String message = "上传头像出错";
				try {
					success = objectTemp.getBoolean("success");
					message = objectTemp.getString("message");
				} catch (Exception e) { // also a reply that did not parse (objectTemp is null)
					e.printStackTrace();
				}
				if (success) {
					// The new url goes into the in-memory user and into preferences under
					// "user.avatarurl", then the round header image is reloaded from it.
					getCurrentUser().setAvatarurl(url);
					SharedPreferencesUtil.saveValue(getApplicationContext(),
							"user.avatarurl", url);
					viewUtil.loadImageViewByUrlForCircle(R.id.imgHead,
							getCurrentUser().getAvatarurl(), 50);
					Toast.makeText(getApplicationContext(), "修改成功",
							Toast.LENGTH_SHORT).show();
					needReload = true;
				} else {
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_infor);
		// The back arrow, the avatar row, each profile field and the password row all route to
		// onClick.
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.uploadHeader);
		viewUtil.setViewLister(R.id.setName);
		viewUtil.setViewLister(R.id.setSex);
		viewUtil.setViewLister(R.id.setHigh);
		viewUtil.setViewLister(R.id.setWeigh);
		viewUtil.setViewLister(R.id.setBirthday);
		viewUtil.setViewLister(R.id.setCity);
		viewUtil.setViewLister(R.id.changePassword);

		dao = new PersonalInforDAO();
		needReload = false;

		UpdateView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		viewUtil.loadImageViewByUrlForCircle(R.id.imgHead, getCurrentUser().getAvatarurl(), 50);
		
	}

	@Override
	public void onClick(View v) {
		// Each field opens its editor with its own request code (name 5, sex 4, height 6, weight
		// 7, birthday 8, city 9) and passes the current value as "data". onActivityResult redraws
		// the screen for those codes.
		uplockClick();

		Intent intent = null;
		String data;
		switch (v.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		case R.id.setSex:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setClass(PersonalInforActivity.this, SetSexActivity.class);
			// The literal text "null" is removed so the editor starts empty; a stored "null"
			// becomes "".
			data = getCurrentUser().getSex().replace("null", "");
			intent.putExtra("data", data);
			startActivityForResult(intent, 4);
			break;
		case R.id.setBirthday:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setClass(PersonalInforActivity.this,
					SetBirthdayActivity.class);
			data = getCurrentUser().getBirthday().replace("null", "");
			intent.putExtra("data", data);
			startActivityForResult(intent, 8);
			break;
		case R.id.setHigh:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setClass(PersonalInforActivity.this, SetHeightActivity.class);
			data = getCurrentUser().getHeight().replace("null", "");
			intent.putExtra("data", data);
			startActivityForResult(intent, 6);
			break;
		case R.id.setWeigh:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setClass(PersonalInforActivity.this, SetWeightActivity.class);
			data = getCurrentUser().getWeight();
			intent.putExtra("data", data);
			startActivityForResult(intent, 7);
			break;
		case R.id.uploadHeader:
			showPopupMenu();
			break;
		case R.id.setName:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setClass(PersonalInforActivity.this, SetNameActivity.class);
			data = getCurrentUser().getName().replace("null", "");
			intent.putExtra("data", data);
			startActivityForResult(intent, 5);
			break;
		case R.id.setCity:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setClass(PersonalInforActivity.this, SetCityActivity.class);
			data = getCurrentUser().getCity().replace("null", "");
			intent.putExtra("data", data);
			startActivityForResult(intent, 9);
			break;
		case R.id.changePassword:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setClass(PersonalInforActivity.this, ResetPasswordActivity.class);
			// Started without a result, so returning from it does not redraw this screen.
			startActivity(intent);
			break;
		// The popup buttons reach this method because showPopupMenu registers this activity as
		// their listener.
		case R.id.cancle:
		case R.id.buttonCancel:
			popupWindow.dismiss();
			break;
		case R.id.buttonCam:
			popupWindow.dismiss();
			// The camera writes its full image to head.jpg in the external storage root, and case
			// 2 of onActivityResult reads it from the same path.
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "/head.jpg")));
			startActivityForResult(intent, 2); // 采用ForResult打开
			break;
		case R.id.buttonPhoto:
			popupWindow.dismiss();
			intent = new Intent(Intent.ACTION_PICK, null);
			/**
			 * 调用快速选择窗口，要求返回图像
			 */
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	// 开始裁剪动作
	public void cropPhoto(Uri uri) {
		// Asks the system crop activity for a 1:1 crop scaled to 200x200 and returned as a bitmap
		// in the "data" extra; the reply comes back as request 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		uplockClick();
		startActivityForResult(intent, 3);
	}

	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		switch (requestCode) {
		case 1:
			// 如果是直接从相册获取
			if (resultCode == RESULT_OK) {
				// A gallery pick returns the image Uri in the result, which goes straight to
				// cropping.
				cropPhoto(result.getData());
			}
			break;
		default:
			break;
		case 2:
			// 如果是调用相机拍照
			if (resultCode == RESULT_OK) {
				// The photo is found by the same path given as EXTRA_OUTPUT in onClick, not read
				// from the result.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		case 3:
			// A cancelled or failed crop gives a null result or one without a bitmap. The bitmap is
			// written to disk before the upload because the upload reads the file, not the bitmap.
			if (result != null && result.getParcelableExtra("data") != null) {
				Bitmap bitmap = (Bitmap) result.getExtras()
						.getParcelable("data");
				setPicToView(bitmap);
				runUploadFile();
			}

			break;
		// Editor screens from onClick; the view is redrawn whatever the result code, so an edit
		// saved by an editor shows up here.
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			UpdateView();
			break;
		}
		super.onActivityResult(requestCode, resultCode, result);
	}

	private void UpdateView() {
		// Each text is shown with the literal "null" removed. Height and weight are written only
		// when not "0.0"; for example height "175.0" shows as "175.0CM", and "0.0" leaves the view
		// as it was.
		viewUtil.loadImageViewByUrlForCircle(R.id.imgHead, getCurrentUser()
				.getAvatarurl(), 50);

		viewUtil.setTextView(R.id.textName, getCurrentUser().getName().replace(
				"null", ""));
		viewUtil.setTextView(R.id.textSex, getCurrentUser().getSex().replace("null",
				""));
		if (!getCurrentUser().getHeight().equals("0.0")) {
			viewUtil.setTextView(R.id.textHigh, getCurrentUser().getHeight()
					.replace("null", "") + "CM");
		}

		if (!getCurrentUser().getWeight().equals("0.0")) {
			viewUtil.setTextView(R.id.textWeigh, getCurrentUser().getWeight()
					.replace("null", "") + "KG");
		}

		viewUtil.setTextView(R.id.textBirthday, getCurrentUser().getBirthday()
				.replace("null", ""));
		viewUtil.setTextView(R.id.textCity, getCurrentUser().getCity().replace(
				"null", ""));

	}

	/**
	 * 把当前用户的头像图片上传到服务器
	 */
	public void runUploadFile() {
		// The upload runs on a worker thread because network calls cannot run on the main thread,
		// and the result reaches the UI through message 1.
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				Thread t = new Thread() {
					public void run() {
							// Reads the file setPicToView just wrote; if that write was skipped,
							// whatever head.jpg is already there is sent.
							File file = new File(path + "/head.jpg");
							postRes = UploadUtil.uploadFile(file, "1", "头像");
							try {
								final JSONObject o = JSONHelper
										.JSONTokener(postRes);
								// If the reply has no "url" or does not parse, url is cleared
								// (not left at an earlier upload's) and case 1 of the handler reports it.
								url = o.getString("url");

							} catch (Exception e) {
								url = null;
							}
							// The message is bound to the handler, so sendToTarget runs
							// handleMessage on the thread that owns it, not on this worker.
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
					}
				};
				t.start();
			}

		} else {
			Toast.makeText(getApplicationContext(),
					getResources()
							.getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}

	public void runUpdateUserInfo() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				Thread t = new Thread() {
					public void run() {
						// Sends the user's id with the url from the upload, and its reply is
						// checked in message 2.
						postRes = dao.setHeadPic(getCurrentUser().getId(), url);
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				};
				t.start();
			}

		} else {
			Toast.makeText(getApplicationContext(),
					getResources()
							.getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}

	private void setPicToView(Bitmap mBitmap) {
		// Without mounted storage nothing is written and the method returns silently; the caller
		// still starts the upload.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			return;
		}
		FileOutputStream b = null;
		File file = new File(path);
		// mkdirs does nothing when the folder already exists, so every call overwrites the same
		// head.jpg.
		file.mkdirs();// 创建文件夹
		String fileName = path + "head.jpg";// 图片名字
		try {
			b = new FileOutputStream(fileName);
			// JPEG at quality 100 keeps the cropped 200x200 image at full quality.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// b stays null when the file could not be opened, so only an opened stream is flushed
			// and closed.
			if (b != null) {
				try {
					// 关闭流
					b.flush();
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void showPopupMenu() {
		// A new popup is built on each call, covering the whole screen; the true argument makes it
		// focusable.
		View view = this.getLayoutInflater().inflate(
				R.layout.personal_set_menu, null, true);
		view.findViewById(R.id.buttonCam).setOnClickListener(this);
		view.findViewById(R.id.buttonCancel).setOnClickListener(this);
		view.findViewById(R.id.buttonPhoto).setOnClickListener(this);
		view.findViewById(R.id.cancle).setOnClickListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.showAtLocation((View) this.findViewById(R.id.parent),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The ARGB value gives a translucent black backdrop, and update applies it to the popup
		// already on screen.
		ColorDrawable dw = new ColorDrawable(0x90000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.update();
	}

}
