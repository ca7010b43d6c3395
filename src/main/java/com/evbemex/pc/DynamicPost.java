/*
 * Copies the picked pictures when the screen is created and shows them in a grid of 80dp
 * thumbnails. Publishing first requires some text or a picture, and a network. It then uploads
 * each picture in order on a background thread, joins the returned urls with commas and posts them
 * with the text. The handler reads the server's JSON reply: on success it finishes with RESULT_OK,
 * and otherwise it shows the server's message. Every exit clears the shared selection.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.evbemex.pc.album.common.LocalImageHelper;
import com.evbemex.pc.dao.TabPaoQuanDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.DisplayUtil;
import com.evbemex.pc.util.JSONHelper;
import com.evbemex.pc.util.UploadUtil;
import com.evbemex.pc.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a post: a text and the pictures chosen before (LocalImageHelper's checked items). Publish
 * uploads each picture, then sends the text with the picture urls, and returns needReload=true.
 */
public class DynamicPost extends BaseActivity {
	private List<LocalImageHelper.LocalFile> pics;
	private TabPaoQuanDAO dao;
	private String resString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_post);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.btnPublish);

		dao = new TabPaoQuanDAO();
		// The list is a copy, so clearing the helper's checked list in finish does not empty this
		// grid while the screen closes.
		pics = new ArrayList<LocalImageHelper.LocalFile>(LocalImageHelper.getInstance().getCheckedItems());
		// The cell size is converted from dp once and reused by every cell.
		final int size = DisplayUtil.dip2px(this, 80);
		((NoScrollGridView) findViewById(R.id.gridPic)).setAdapter(new BaseAdapter() {
			public int getCount() {
				return pics.size();
			}

			public Object getItem(int position) {
				return pics.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused as they are; only new cells get the fixed size and the
				// crop.
				ImageView img = (ImageView) convertView;
				if (img == null) {
					img = new ImageView(DynamicPost.this);
					img.setLayoutParams(new AbsListView.LayoutParams(size, size));
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				ImageLoader.getInstance().displayImage(pics.get(position).getThumbnailUri(), img);
				return img;
			}
		});
	}

	private void runPublish() {
		final String content = viewUtil.getEditViewText(R.id.editContent).trim();
		// Either text or at least one picture is enough; only both empty is rejected.
		if (content.equals("") && pics.size() == 0) {
			Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
		} else if (!isNetworkConnected()) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		} else if (!loading.isShowing()) {
			loading.show();
			new Thread() {
				public void run() {
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					String urls = "";
					try {
						for (LocalImageHelper.LocalFile f : pics) {
							String url = JSONHelper.JSONTokener(
									UploadUtil.uploadFile(new File(f.path), "2", "动态")).getString("url");
							// Example: urls a, b and c give "a,b,c"; the first url starts the
							// string, so there is no leading comma.
							urls = urls.equals("") ? url : urls + "," + url;
						}
						resString = dao.addRunShare(getCurrentUser().getId(), content, urls);
					} catch (Exception e) {
						// Any exception from an upload, from reading its url or from the post
						// sends arg1 2 to the handler instead.
						msg.arg1 = 2;
					}
					msg.sendToTarget();
				};
			}.start();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed first on both paths.
			loading.dismiss();
			if (msg.arg1 == 2) {
				Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject res = JSONHelper.JSONTokener(resString);
				if (res.getBoolean("success")) {
					Intent intent = new Intent();
					intent.putExtra("needReload", true);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), res.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/** Leaving the screen, published or not, drops the picked pictures so the next post starts without them. */
	@Override
	public void finish() {
		LocalImageHelper.getInstance().getCheckedItems().clear();
		LocalImageHelper.getInstance().setCurrentSize(0);
		super.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		case R.id.btnPublish:
			runPublish();
			break;
		}
	}
}
