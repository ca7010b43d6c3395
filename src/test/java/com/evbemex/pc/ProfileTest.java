/*
 * Checks the profile screen end to end. Each profile row opens its own editor activity, and the
 * editor's result is fed back through onActivityResult. The new value must then match on screen,
 * on the server and in shared preferences. The avatar test goes through a gallery pick and a
 * camera shot, each leading to a crop request. It checks that the cropped bitmap is written to a
 * folder, uploaded, stored and shown on the main screen, and that a failed crop or upload leaves
 * it unchanged.
 */
package com.evbemex.pc;

import static com.evbemex.pc.AccountTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evbemex.pc.entity.User;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/** The profile screen, its field editors and the avatar. */
public class ProfileTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Lets the lambda that fills an editor throw checked exceptions.
	 */
	interface Fill {
		void in(Activity a) throws Exception;
	}

	/** Opens the editor behind a profile row, fills it, saves it and hands its result back. */
	static void edit(PersonalInforActivity p, int row, Class<? extends Activity> type, Fill fill) throws Exception {
		click(p, row);
		IntentForResult req = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(type.getName(), req.intent.getComponent().getClassName());
		Activity a = start(type, req.intent);
		fill.in(a);
		click(a, R.id.submit);
		// Waits for the editor to finish so its result code and intent are final before they are
		// read.
		waitFor(a::isFinishing);
		// Delivers the result under the request code the profile screen chose, which tells it
		// which field changed.
		shadowOf(p).callOnActivityResult(req.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	@Test
	public void eachFieldIsSavedOnServerAndStoredAndShown() throws Exception {
		User u = AccountTest.imUser("蒋一", "13800040050");
		AccountTest.login(start(LoginActivity.class, new Intent()), u.getPhone(), "pw123456");
		MainActivity m = start(MainActivity.class, new Intent());
		click(m, R.id.relMenu1);
		PersonalInforActivity p = start(PersonalInforActivity.class, shadowOf(m).getNextStartedActivity());
		assertEquals("蒋一", text(p, R.id.textName));
		assertEquals("", text(p, R.id.textBirthday));
		// Puts a located city into the screen's map. The city editor is expected to list it first,
		// without its trailing character.
		p.mapPut("locCity", "杭州市");
		edit(p, R.id.setName, SetNameActivity.class, a -> type(a, R.id.editName, "蒋二"));
		edit(p, R.id.setSex, SetSexActivity.class, a -> click(a, R.id.relFemale));
		// DatePicker months are zero based, so month 4 is May and the row shows 1990-05-06.
		edit(p, R.id.setBirthday, SetBirthdayActivity.class,
				a -> ((DatePicker) a.findViewById(R.id.datePicker)).updateDate(1990, 4, 6));
		edit(p, R.id.setHigh, SetHeightActivity.class, a -> type(a, R.id.editheight, "175"));
		edit(p, R.id.setWeigh, SetWeightActivity.class, a -> type(a, R.id.editWeight, "65"));
		edit(p, R.id.setCity, SetCityActivity.class, a -> {
			ListView list = (ListView) a.findViewById(R.id.city_list);
			waitFor(() -> list.getCount() > 1);
			assertEquals("杭州", ((JSONObject) list.getItemAtPosition(0)).getString("name"));
			View bar = a.findViewById(R.id.cityLetterListView);
			// Touches the letter bar at 8.5/27 of its height. The overlay must then show H and the
			// list scroll to the first city under H.
			bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5,
					bar.getHeight() * 8.5f / 27, 0));
			assertEquals("H", AppTestBase.text(a, R.id.overlay));
			// An always-true wait only lets the main looper run the scroll before the first
			// visible position is read.
			waitFor(() -> true);
			int first = list.getFirstVisiblePosition();
			assertEquals("哈尔滨", ((JSONObject) list.getItemAtPosition(first)).getString("name"));
			list.performItemClick(null, first, 0);
		});
		String[][] shown = { { "蒋二", "name" }, { "女", "sex" }, { "1990-05-06", "birthday" }, { "175CM", "height" },
				{ "65KG", "weight" }, { "哈尔滨", "city" } };
		int[] views = { R.id.textName, R.id.textSex, R.id.textBirthday, R.id.textHigh, R.id.textWeigh, R.id.textCity };
		JSONObject s = server.data.user(u.getId());
		for (int i = 0; i < views.length; i++) {
			// Strips the CM and KG units shown on screen, so 175CM is compared as 175 with the
			// server and preferences.
			String v = shown[i][0].replaceAll("CM|KG", "");
			assertEquals(shown[i][0], text(p, views[i]));
			// Removing .0 lets a server value stored as 175.0 compare equal to 175.
			assertEquals(v, s.getString(shown[i][1]).replace(".0", ""));
			// Preferences keep each field under user. followed by the field name.
			assertEquals(v, AccountTest.sp().getString("user." + shown[i][1], ""));
		}
	}

	static IntentForResult popup(PersonalInforActivity p, int button) {
		click(p, R.id.uploadHeader);
		PopupWindow w = shadowOf(app()).getLatestPopupWindow();
		w.getContentView().findViewById(button).performClick();
		return shadowOf(p).getNextStartedActivityForResult();
	}

	@Test
	public void avatarFromGalleryOrCameraIsCroppedUploadedAndShown() throws Exception {
		User u = loggedIn("沈三", "13800040051");
		File dir = tmp.newFolder();
		// Points the static path field at a temporary folder so the avatar file lands where the
		// test can read it back.
		Field path = PersonalInforActivity.class.getDeclaredField("path");
		path.setAccessible(true);
		path.set(null, dir + "/");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the PostTest.Media provider under the media authority that the picked content
		// uri names.
		Robolectric.setupContentProvider(PostTest.Media.class, "media");
		PersonalInforActivity p = start(PersonalInforActivity.class, new Intent());

		IntentForResult pick = popup(p, R.id.buttonPhoto);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(p).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
		// A gallery pick goes straight to a crop request with the picked image as data.
		assertEquals(picked, shadowOf(p).getNextStartedActivityForResult().intent.getData());

		IntentForResult cam = popup(p, R.id.buttonCam);
		shadowOf(p).callOnActivityResult(cam.requestCode, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// Although the camera result carries no intent, the crop is fed from head.jpg in external
		// storage.
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")), crop.intent.getData());
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(p).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", b));
		toast("修改成功");
		String url = app().getCurrentUser().getAvatarurl();
		assertEquals(url, server.data.user(u.getId()).getString("avatarurl"));
		assertEquals(url, AccountTest.sp().getString("user.avatarurl", ""));
		// The uploaded file must equal the head.jpg written into the temporary folder.
		assertArrayEquals(Files.readAllBytes(new File(dir, "head.jpg").toPath()),
				server.data.file(url.substring(url.lastIndexOf('/') + 1)));

		// a crop that returns no picture, then an avatar reply that is not JSON: the avatar stays
		shadowOf(p).callOnActivityResult(crop.requestCode, Activity.RESULT_CANCELED, new Intent());
		// Replies to the avatar endpoint with an empty body. The finally block restores a handler
		// that stores the url on the user and answers ok, so later steps and tests still work.
		server.api("PersonalInfor/setHeadPic", q -> "");
		try {
			shadowOf(p).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", b));
			toast("上传头像出错");
		} finally {
			server.api("PersonalInfor/setHeadPic", q -> {
				server.data.need(q.get("uid")).put("avatarurl", q.get("url"));
				return standin.server.Data.ok("修改成功", "");
			});
		}
		assertEquals(url, app().getCurrentUser().getAvatarurl());

		MainActivity m = start(MainActivity.class, new Intent());
		ImageView head = (ImageView) m.findViewById(R.id.woheader);
		// Polls until the main screen's avatar is no longer the default drawable.
		waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar);
	}
}
