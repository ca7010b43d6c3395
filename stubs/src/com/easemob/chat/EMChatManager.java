// Stand-in for the Easemob IM 2.x SDK: accounts and messages live on the app's stand-in server
// (form POSTs to Config.uriAPI + "Im/register|login|send|messages").
// login and sendMessage run on their own thread and call the callback from it;
// createAccountOnServer and getConversation block.
package com.easemob.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;
import com.evbemex.pc.global.Config;

public class EMChatManager {

	private static EMChatManager instance = new EMChatManager();
	private String currentUser;
	private String nick;

	public static EMChatManager getInstance() {
		return instance;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** Creates the account; throws when the name exists or the server can't be reached. */
	public void createAccountOnServer(String username, String password) throws EaseMobException {
		try {
			JSONObject json = new JSONObject(post("register", "username", username, "password", password));
			if (!json.optBoolean("success")) {
				throw new EaseMobException(json.optString("message"));
			}
		} catch (EaseMobException e) {
			throw e;
		} catch (Exception e) {
			throw new EaseMobException(e.toString());
		}
	}

	/** Succeeds for an existing account (the password is not checked). */
	public void login(final String username, String password, final EMCallBack callback) {
		new Thread() {
			public void run() {
				String message;
				try {
					JSONObject json = new JSONObject(post("login", "username", username));
					if (json.optBoolean("success")) {
						currentUser = username;
						callback.onSuccess();
						return;
					}
					message = json.optString("message");
				} catch (Exception e) {
					message = e.toString();
				}
				callback.onError(-1, message);
			}
		}.start();
	}

	/** Conversations are read from the server by getConversation. */
	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		this.nick = nick;
		return true;
	}

	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		new Thread() {
			public void run() {
				String error;
				try {
					JSONObject json = new JSONObject(post("send", "from", message.getFrom(), "to",
							message.getTo(), "text", message.getBody().getMessage()));
					if (json.optBoolean("success")) {
						callback.onSuccess();
						return;
					}
					error = json.optString("message");
				} catch (Exception e) {
					error = e.toString();
				}
				callback.onError(-1, error);
			}
		}.start();
	}

	/** Blocking: the messages between the logged-in user and username, oldest first as the server sends them. */
	public EMConversation getConversation(String username) {
		EMConversation conversation = new EMConversation(username);
		try {
			JSONArray array = new JSONArray(post("messages", "username", currentUser));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				String from = o.getString("from");
				String to = o.getString("to");
				if ((from.equals(username) && to.equals(currentUser))
						|| (from.equals(currentUser) && to.equals(username))) {
					conversation.getAllMessages().add(
							new EMMessage(from, to, o.getString("text"), o.getLong("time")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conversation;
	}

	/** Posts name/value pairs as a UTF-8 form to Config.uriAPI + "Im/" + method and returns the reply. */
	private static String post(String method, String... pairs) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			if (i > 0) {
				form.append('&');
			}
			form.append(pairs[i]).append('=')
					.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(Config.uriAPI + "Im/" + method).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return bytes.toString("UTF-8");
	}
}
