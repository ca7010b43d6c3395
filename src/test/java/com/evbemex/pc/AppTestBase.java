/*
 * Shared Robolectric base for the app tests. It keeps one server for the whole JVM, points the
 * app's API and web base URLs at that server before each test, grants permissions, and gives
 * helpers to start activities, type, click, read toasts and register or log in users. The app
 * makes network calls on plain threads that post their answers back through Handlers on the main
 * looper. For that reason, helpers idle the main looper after each action, waitFor polls until a
 * condition holds, and the after-test step waits for outstanding threads so their answers land in
 * the test that started them.
 */
package com.evbemex.pc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.Config;
import com.evbemex.pc.global.MyApplication;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Starts the stand-in server once, points the app at it and grants what the manifest asks for. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static StandInServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			// Port 0 lets the server pick a free port, and base() returns its root URL.
			server = StandInServer.start(0);
		}
		// Reset before every test, because these are static fields that any test may overwrite.
		Config.uriAPI = server.base() + "api/";
		Config.weburl = server.base() + "web/";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
				android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Lets the app's running request threads answer within their own test, not in the next one. */
	@After
	public void settleThreads() throws Exception {
		// One 5-second budget is shared across all threads, not given to each one. Only threads
		// with the default "Thread-" name that are RUNNABLE are waited on, and the final idle then
		// delivers whatever they posted.
		long deadline = System.currentTimeMillis() + 5000;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			while (t.getName().startsWith("Thread-") && t.getState() == Thread.State.RUNNABLE
					&& System.currentTimeMillis() < deadline) {
				Thread.sleep(10);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (the app's threads answer through Handlers). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds, 20 ms apart, so the condition gets about 10 seconds of sleeping plus
		// idling before the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition never held");
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		// setup() takes the activity through create, start, post-create, resume and visible.
		return c.setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Idling after the click runs whatever the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String lastToast() {
		// The text of the latest toast Robolectric recorded, or null if none has been shown since
		// the last reset.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Registers a user through the server's own calls and stores it as the app's user. */
	static User loggedIn(String name, String phone) throws Exception {
		User u = registered(name, phone);
		app().setUser(u);
		return u;
	}

	static User registered(String name, String phone) throws Exception {
		// Requests a code, reads it from the server's "codes" table and registers with it. The new
		// user id comes from data.id in the reply.
		new com.evbemex.pc.dao.RegistDAO().getVerCode(phone);
		String vc = server.data.find("codes", "phone", phone).getString("code");
		org.json.JSONObject r = new org.json.JSONObject(new com.evbemex.pc.dao.RegistDAO().register(name, "pw123456", phone, vc, "dev"));
		User u = new User();
		u.setId(r.getJSONObject("data").getString("id"));
		u.setName(name);
		u.setPhone(phone);
		u.setPassword("pw123456");
		return u;
	}
}
