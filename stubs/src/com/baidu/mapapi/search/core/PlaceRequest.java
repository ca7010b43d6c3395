// Stand-in for the Baidu search SDK (helper): asks the app's stand-in server
// Config.uriAPI + "Place/" + method with form fields keyword and city on a thread, and hands the
// reply's JSON array (null on failure) to the callback on the main thread.
package com.baidu.mapapi.search.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

import android.os.Handler;
import android.os.Looper;

import com.evbemex.pc.global.Config;

public class PlaceRequest {

	public interface Callback {
		void done(JSONArray places);
	}

	public static void ask(final String method, final String keyword, final String city, final Callback callback) {
		new Thread() {
			public void run() {
				JSONArray places = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(Config.uriAPI + "Place/" + method).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(("keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&city="
							+ URLEncoder.encode(city, "UTF-8")).getBytes("UTF-8"));
					out.close();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						bytes.write(buf, 0, n);
					}
					in.close();
					conn.disconnect();
					places = new JSONArray(bytes.toString("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONArray result = places;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						callback.done(result);
					}
				});
			}
		}.start();
	}
}
