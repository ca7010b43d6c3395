/*
 * Covers chatting between two users end to end. Both users sign up through the registration screen
 * and are made friends through the DAO. One then reaches the chat from the friend list through a
 * link on the person page, and the other reads and answers after logging in. Messages are compared
 * by joining each chat row's toString, one per line, so both the order and the sender prefix are
 * checked.
 */
package com.evbemex.pc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evbemex.pc.dao.AddFriendNearbyDAO;
import com.evbemex.pc.entity.User;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ChatTest extends AppTestBase {

	/** Registers through the sign-up screen (which also makes the IM account and logs in). */
	static User signUp(String name, String phone) throws Exception {
		// Returns app().getCurrentUser() once the screen finishes, so the user comes from what the
		// app itself stored on sign-up.
		RegistActivity r = start(RegistActivity.class, new Intent());
		type(r, R.id.editPhone, phone);
		click(r, R.id.btnGetVerificationCode);
		// The code field is only shown after the code request is answered; the code itself is read
		// from the server.
		waitFor(() -> r.findViewById(R.id.verCode).getVisibility() == android.view.View.VISIBLE);
		type(r, R.id.editVerificationCode, server.data.find("codes", "phone", phone).getString("code"));
		type(r, R.id.editName, name);
		type(r, R.id.editPassword, "pw123456");
		type(r, R.id.editRePassword, "pw123456");
		((CheckBox) r.findViewById(R.id.agree)).setChecked(true);
		click(r, R.id.submit);
		waitFor(r::isFinishing);
		return app().getCurrentUser();
	}

	/** Logs out, then in through the login screen, which goes on to the main screen once IM is logged in too. */
	static void logIn(String phone) throws Exception {
		// An empty User clears the logged-in user before the login screen starts.
		app().setUser(new User());
		LoginActivity l = start(LoginActivity.class, new Intent());
		type(l, R.id.editPhone, phone);
		type(l, R.id.editPassWord, "pw123456");
		click(l, R.id.login);
		waitFor(l::isFinishing);
	}

	/**
	 * Each row's toString followed by a newline. Own messages start with "我：" and the other side's
	 * with their name, e.g. "小甲：...".
	 */
	static String lines(ChatActivity c) {
		ListView l = (ListView) c.findViewById(R.id.list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getCount(); i++)
			b.append(l.getItemAtPosition(i)).append('\n');
		return b.toString();
	}

	static ChatActivity chat(User with) {
		return start(ChatActivity.class, new Intent().putExtra("userId", with.getId()).putExtra("username", with.getName()));
	}

	@Test
	public void twoUsersChatThroughTheirPages() throws Exception {
		User b = signUp("小乙", "13800080101");
		User a = signUp("小甲", "13800080102");
		// After AddFellow, b appears in a's friend list as its only row, which the test then
		// clicks.
		new AddFriendNearbyDAO().AddFellow(a.getId(), b.getId());
		// A: friend list, B's row, B's page, its message link, the chat.
		MyFriendActivity f = start(MyFriendActivity.class, new Intent());
		ListView l = (ListView) f.findViewById(R.id.list);
		waitFor(() -> ((com.evbemex.pc.adapter.MyFriendAdapter) l.getAdapter()).hasData());
		l.performItemClick(null, 0, 0);
		PersonDetialActivity p = start(PersonDetialActivity.class, shadowOf(f).getNextStartedActivity());
		WebView web = (WebView) p.findViewById(R.id.webView);
		String page;
		// Robolectric's WebView renders nothing, so the page is fetched directly over HTTP from
		// the URL it was given.
		try (Scanner s = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")) {
			page = s.useDelimiter("\\A").next();
		}
		Matcher m = Pattern.compile("paochi://chat[^']*").matcher(page);
		m.find();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group());
		ChatActivity c = start(ChatActivity.class, shadowOf(p).getNextStartedActivity());
		assertEquals("小乙", text(c, R.id.txtTitle));
		type(c, R.id.editContent, "明早一起跑步？");
		click(c, R.id.btnSend);
		waitFor(() -> lines(c).equals("我：明早一起跑步？\n"));

		// As b, the chat with a must show a's message under a's name, and b's reply is appended
		// after it.
		logIn("13800080101");
		ChatActivity cb = chat(a);
		waitFor(() -> lines(cb).equals("小甲：明早一起跑步？\n"));
		type(cb, R.id.editContent, "好，六点");
		click(cb, R.id.btnSend);
		waitFor(() -> lines(cb).endsWith("我：好，六点\n"));

		logIn("13800080102");
		ChatActivity ca = chat(b);
		// Back as a, the history shows both messages in order with the right prefixes.
		waitFor(() -> lines(ca).equals("我：明早一起跑步？\n小乙：好，六点\n"));
	}
}
