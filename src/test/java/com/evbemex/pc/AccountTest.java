package com.evbemex.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.evbemex.pc.dao.LoginDAO;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.Config;
import com.evbemex.pc.util.SharedPreferencesUtil;

import java.net.ServerSocket;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Launch, login, remember, trial, register, forgotten and changed password, server errors. */
public class AccountTest extends AppTestBase {

	/** A registered user with an IM account, as RegistActivity leaves it. */
	static User imUser(String name, String phone) throws Exception {
		User u = registered(name, phone);
		EMChatManager.getInstance().createAccountOnServer(u.getId(), "123456");
		return u;
	}

	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	static SharedPreferences sp() {
		return app().getSharedPreferences("SP", Context.MODE_PRIVATE);
	}

	static void toast(final String s) throws Exception {
		waitFor(() -> s.equals(lastToast()));
	}

	/** Runs a countdown thread of the screen to its end (each interrupt cuts one second short). */
	static void endCountdown(Class<?> screen) throws Exception {
		for (boolean running = true; running;) {
			running = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getName().startsWith(screen.getName() + "$")) {
					running = true;
					t.interrupt();
				}
			Thread.sleep(1);
		}
		waitFor(() -> true);
	}

	static void login(LoginActivity a, String phone, String password) throws Exception {
		type(a, R.id.editPhone, phone);
		type(a, R.id.editPassWord, password);
		click(a, R.id.login);
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), next(a));
	}

	@Test
	public void launchFillsRememberedFormAndAutoLoginOpensMainOnce() throws Exception {
		SharedPreferencesUtil.saveValue(app(), "remberphone", "13800040001");
		SharedPreferencesUtil.saveValue(app(), "remberpassword", "pw1");
		LoginActivity form = start(LoginActivity.class, new Intent());
		assertEquals("13800040001", text(form, R.id.editPhone));
		assertEquals("pw1", text(form, R.id.editPassWord));

		final User u = imUser("李四", "13800040002");
		app().setUser(u);
		LoginActivity a = start(LoginActivity.class, new Intent());
		waitFor(() -> u.getId().equals(EMChatManager.getInstance().getCurrentUser()));
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(MainActivity.class.getName(), next(a));
		assertNull(next(a));
	}

	@Test
	public void loginChecksFormThenStoresUserAndOpensMain() throws Exception {
		User u = imUser("王五", "13800040003");
		LoginActivity a = start(LoginActivity.class, new Intent());
		click(a, R.id.login);
		assertEquals("手机号必填", lastToast());
		type(a, R.id.editPhone, u.getPhone());
		click(a, R.id.login);
		assertEquals("密码不可为空", lastToast());
		type(a, R.id.editPassWord, "wrong");
		click(a, R.id.login);
		toast("手机号或密码错误");
		login(a, u.getPhone(), "pw123456");
		assertEquals(u.getId(), sp().getString("user.id", ""));
		assertEquals("王五", sp().getString("user.name", ""));
		assertEquals("13800040003", sp().getString("remberphone", ""));
		assertEquals("pw123456", sp().getString("remberpassword", ""));
		assertEquals(u.getId(), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void rememberOffSavesNoPhoneOrPassword() throws Exception {
		User u = imUser("郑二", "13800040004");
		LoginActivity a = start(LoginActivity.class, new Intent());
		ImageView check = (ImageView) a.findViewById(R.id.check);
		click(a, R.id.remberPassword);
		assertEquals(R.drawable.kuang0, shadowOf(check.getDrawable()).getCreatedFromResId());
		login(a, u.getPhone(), "pw123456");
		assertEquals("", sp().getString("remberphone", ""));
		assertEquals("", sp().getString("remberpassword", ""));
	}

	@Test
	public void trialUserIsHeldAtTheShopGate() throws Exception {
		LoginActivity a = start(LoginActivity.class, new Intent());
		click(a, R.id.btnTry);
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), next(a));
		String id = app().getCurrentUser().getId();
		assertEquals("", server.data.user(id).getString("phone"));
		assertEquals(id, EMChatManager.getInstance().getCurrentUser());

		String url = "paochi" + server.base().substring(4) + "web/Shop/ShopDetail?itemID=1";
		CommodityDetailActivity c = start(CommodityDetailActivity.class, new Intent().putExtra("url", url));
		for (int button : new int[] { R.id.btnAddToCar, R.id.btnChange }) {
			click(c, button);
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("您还没有注册哟，是否立即注册？", shadowOf(d).getMessage());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> true);
			assertEquals(RegistActivity.class.getName(), next(c));
		}
		assertNull(next(c));
		assertTrue(server.data.where("carts", "uid", id).isEmpty());
	}

	@Test
	public void registerWithIssuedCodeOpensMain() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.regist);
		IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1, req.requestCode);
		RegistActivity r = start(RegistActivity.class, req.intent);
		type(r, R.id.editPhone, "13800040010");
		click(r, R.id.btnGetVerificationCode);
		waitFor(() -> text(r, R.id.verCode).endsWith("秒"));
		assertEquals(View.VISIBLE, r.findViewById(R.id.verCode).getVisibility());
		assertEquals(View.INVISIBLE, r.findViewById(R.id.btnGetVerificationCode).getVisibility());
		endCountdown(RegistActivity.class);
		click(r, R.id.useragree);
		assertEquals(AgreementActivity.class.getName(), next(r));

		type(r, R.id.editVerificationCode, server.data.find("codes", "phone", "13800040010").getString("code"));
		type(r, R.id.editName, "冯三");
		type(r, R.id.editPassword, "pw10");
		type(r, R.id.editRePassword, "pw10");
		click(r, R.id.submit);
		waitFor(r::isFinishing);
		assertEquals("注册成功！", lastToast());
		shadowOf(login).receiveResult(req.intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals(MainActivity.class.getName(), next(login));
		assertEquals("13800040010", app().getCurrentUser().getPhone());
		assertEquals("冯三", server.data.user(app().getCurrentUser().getId()).getString("name"));
	}

	@Test
	public void registerGoesOnWhenTheChatAccountExistsAlready() throws Exception {
		String id = "" + (server.data.nextId() + 1);
		EMChatManager.getInstance().createAccountOnServer(id, "123456");
		server.data.list("codes").put(new JSONObject().put("phone", "13800040012").put("code", "120012"));
		RegistActivity r = start(RegistActivity.class, new Intent());
		type(r, R.id.editPhone, "13800040012");
		type(r, R.id.editVerificationCode, "120012");
		type(r, R.id.editName, "杨三");
		type(r, R.id.editPassword, "pw12");
		type(r, R.id.editRePassword, "pw12");
		click(r, R.id.submit);
		waitFor(r::isFinishing);
		assertEquals("注册成功！", lastToast());
		assertEquals(id, app().getCurrentUser().getId());
	}

	@Test
	public void registerFormChecksInOrder() throws Exception {
		RegistActivity r = start(RegistActivity.class, new Intent());
		click(r, R.id.btnGetVerificationCode);
		assertEquals("手机号必填", lastToast());
		type(r, R.id.editPhone, "1380004001");
		click(r, R.id.btnGetVerificationCode);
		assertEquals("手机号不正确", lastToast());
		type(r, R.id.editPhone, "");
		Object[][] steps = { { 0, null, "手机号必填" }, { R.id.editPhone, "1380004001", "手机号不正确" },
				{ R.id.editPhone, "13800040011", "请填写验证码" }, { R.id.editVerificationCode, "000000", "昵称不可为空" },
				{ R.id.editName, "陈四", "密码不可为空" }, { R.id.editPassword, "a1", "确认密码不正确" },
				{ R.id.editRePassword, "a1", "请同意用户协议" } };
		((CheckBox) r.findViewById(R.id.agree)).setChecked(false);
		for (Object[] s : steps) {
			if (s[1] != null)
				type(r, (Integer) s[0], (String) s[1]);
			click(r, R.id.submit);
			assertEquals(s[2], lastToast());
		}
		((CheckBox) r.findViewById(R.id.agree)).setChecked(true);
		click(r, R.id.submit);
		toast("验证码错误");
	}

	@Test
	public void forgottenPasswordSetsNewOneWithCode() throws Exception {
		User u = imUser("褚五", "13800040020");
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.forgetPassword);
		ForgetPasswordActivity f = start(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity());
		type(f, R.id.editPhone, "13800040029");
		click(f, R.id.btnGetVerificationCode);
		toast("发送失败");
		type(f, R.id.editPhone, u.getPhone());
		click(f, R.id.btnGetVerificationCode);
		waitFor(() -> f.findViewById(R.id.verCode).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, f.findViewById(R.id.btnGetVerificationCode).getVisibility());
		endCountdown(ForgetPasswordActivity.class);
		assertEquals(View.VISIBLE, f.findViewById(R.id.btnGetVerificationCode).getVisibility());
		assertEquals(View.INVISIBLE, f.findViewById(R.id.verCode).getVisibility());

		click(f, R.id.submit);
		assertEquals("验证码必填\n密码不可为空", lastToast());
		type(f, R.id.editVerificationCode, server.data.find("codes", "phone", u.getPhone()).getString("code"));
		type(f, R.id.editPassword, "new20");
		type(f, R.id.editRePassword, "new21");
		click(f, R.id.submit);
		assertEquals("密码不一致", lastToast());
		type(f, R.id.editRePassword, "new20");
		click(f, R.id.submit);
		waitFor(f::isFinishing);
		assertEquals("重置成功", lastToast());
		login(login, u.getPhone(), "new20");
	}

	@Test
	public void changedPasswordLogsInAndKeepsHeight() throws Exception {
		User u = loggedIn("卫六", "13800040030");
		u.setHeight("170");
		app().setUser(u);
		PersonalInforActivity p = start(PersonalInforActivity.class, new Intent());
		click(p, R.id.changePassword);
		ResetPasswordActivity r = start(ResetPasswordActivity.class, shadowOf(p).getNextStartedActivity());
		click(r, R.id.submit);
		assertEquals("原始密码必填", lastToast());
		type(r, R.id.editOldPassword, "bad");
		click(r, R.id.submit);
		assertEquals("新密码不可为空", lastToast());
		type(r, R.id.editPassword, "n30");
		type(r, R.id.editRePassword, "n31");
		click(r, R.id.submit);
		assertEquals("确认新密码不正确", lastToast());
		type(r, R.id.editRePassword, "n30");
		click(r, R.id.submit);
		toast("原始密码不正确");
		type(r, R.id.editOldPassword, "pw123456");
		click(r, R.id.submit);
		waitFor(r::isFinishing);
		assertEquals("n30", sp().getString("user.password", ""));
		assertEquals("170", sp().getString("user.height", ""));
		assertTrue(new LoginDAO().login(u.getPhone(), "n30").contains("\"success\":true"));
	}

	@Test
	public void logoutClearsUserAndNextLaunchShowsForm() throws Exception {
		loggedIn("韩七", "13800040035");
		MainActivity m = start(MainActivity.class, new Intent());
		click(m, R.id.relMenu8);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(m::isFinishing);
		assertEquals(LoginActivity.class.getName(), next(m));
		assertEquals("", sp().getString("user.id", ""));
		LoginActivity a = start(LoginActivity.class, new Intent());
		assertTrue(!a.isFinishing() && next(a) == null);
	}

	@Test
	public void getRequestsKeepSpacesAmpersandsAndEqualsSigns() throws Exception {
		server.api("Echo/echo/", p -> new JSONObject(p).toString());
		JSONObject r = new JSONObject(com.evbemex.pc.util.HttpUtil.Get("Echo", "echo", Arrays.<NameValuePair>asList(
				new BasicNameValuePair("name", "Tom & Jerry"), new BasicNameValuePair("note", "1+1=2"))));
		assertEquals("Tom & Jerry", r.getString("name"));
		assertEquals("1+1=2", r.getString("note"));
	}

	@Test
	public void serverErrorsAndNoNetworkReachTheUser() throws Exception {
		LoginActivity a = start(LoginActivity.class, new Intent());
		type(a, R.id.editPhone, "13800040040");
		type(a, R.id.editPassWord, "pw");
		Config.uriAPI = server.base() + "none/";
		click(a, R.id.login);
		toast("链接服务器出错,请检查手机是否可联网");
		ServerSocket closed = new ServerSocket(0);
		Config.uriAPI = "http://127.0.0.1:" + closed.getLocalPort() + "/api/";
		closed.close();
		click(a, R.id.login);
		toast("链接服务器超时");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(a, R.id.btnTry);
		assertEquals(a.getString(R.string.pull_to_refresh_network_error), lastToast());
	}
}
