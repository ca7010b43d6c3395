package com.evbemex.pc.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evbemex.pc.util.HttpUtil;
import com.evbemex.pc.util.JSONHelper;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 版本更新: 创建时就去服务器查最新版本, 比装着的新时提示下载..
 */
public class UpdateManager {

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.context = context;
		new Thread() {
			public void run() {
				check();
			}
		}.start();
	}

	private void check() {
		try {
			String res = HttpUtil.Post("Update", "getVersion", new ArrayList<NameValuePair>());
			JSONObject json = JSONHelper.JSONTokener(res);
			if (!json.getBoolean("success")) {
				return;
			}
			JSONObject data = json.getJSONObject("data");
			final String version = data.getString("version");
			final String url = data.getString("url");
			String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (isNewer(version, current)) {
				handler.post(new Runnable() {
					public void run() {
						showDialog(version, url);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按点分的数字逐段比较, 如 1.10 比 1.9 新..
	 */
	static boolean isNewer(String version, String current) {
		String[] a = version.split("\\.");
		String[] b = current == null ? new String[0] : current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private void showDialog(String version, final String url) {
		new AlertDialog.Builder(context).setTitle("版本更新").setMessage("发现新版本" + version + "，是否下载更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
