/*
 * Drives post creation from the feed's share icon. A popup menu or a long press leads to
 * LocalAlbum, the camera, or straight to DynamicPost. Each finished screen's result is handed back
 * to MainActivity, which opens the next one. The Media provider under the media authority serves
 * the device's images from the files array the album test fills. After publishing, the feed's top
 * row is checked, and uploaded bytes are compared with the files written.
 */
package com.evbemex.pc;

import static com.evbemex.pc.FeedTest.adapter;
import static com.evbemex.pc.FeedTest.feed;
import static com.evbemex.pc.FeedTest.row;
import static com.evbemex.pc.FeedTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PostTest extends AppTestBase {
	/**
	 * A field initializer, so each test instance registers a fresh provider with an empty files
	 * array.
	 */
	Media media = Robolectric.setupContentProvider(Media.class, "media");

	/** The host's media provider: the device's images, and the file scan a camera intent with a file uri asks for. */
	public static class Media extends ContentProvider {
		/**
		 * Slots filled by tests. A null slot is skipped, so only written files appear as rows.
		 */
		File[] files = new File[10];

		public boolean onCreate() {
			return true;
		}

		/**
		 * Each row holds the slot index plus one (slot 0 is id 1), the file path and 0, filled
		 * into the caller's columns, so the query must ask for exactly three.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (int i = 0; i < files.length; i++)
				if (files[i] != null)
					c.addRow(new Object[] { i + 1, files[i].getPath(), 0 });
			return c;
		}

		/**
		 * Answers any method by wrapping arg as a file uri under EXTRA_STREAM, so the caller gets
		 * back the path it passed.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/**
	 * Creates parent directories, writes the text as UTF-8 and returns the same bytes, so an
	 * upload can be compared with exactly what was on disk.
	 */
	static byte[] write(File f, String content) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return content.getBytes("UTF-8");
	}

	/** Taps the share icon and a button of the menu it opens; returns the screen asked for. */
	static IntentForResult fromMenu(MainActivity main, int button) {
		click(main, R.id.imgShare);
		// The menu is the latest popup window, and the button is found in its content view and
		// clicked directly.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** Hands the finished screen's result back to MainActivity, which opens the next one. */
	static IntentForResult back(MainActivity main, IntentForResult asked, Activity done) {
		// Gives MainActivity the finished screen's own result code and intent as the answer to the
		// original request.
		shadowOf(main).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** Writes the text, publishes, and returns the feed's first post once it is back. */
	static JSONObject publish(MainActivity main, IntentForResult asked, String text) throws Exception {
		// Every route in these tests must reach DynamicPost under request code 5.
		assertEquals(5, asked.requestCode);
		DynamicPost post = start(DynamicPost.class, asked.intent);
		((EditText) post.findViewById(R.id.editContent)).setText(text);
		click(post, R.id.btnPublish);
		until(() -> post.isFinishing());
		back(main, asked, post);
		// Waits until the feed's top post has the new text as its title, so an earlier refresh
		// without the post does not count.
		until(() -> adapter(main).hasData() && adapter(main).getList().get(0).getString("title").equals(text));
		return adapter(main).getList().get(0);
	}

	static byte[] uploaded(String url) {
		// The server keys stored files by the last path segment of the upload url.
		return server.data.files.get(url.substring(url.lastIndexOf('/') + 1));
	}

	@Test
	public void albumPicturesAndTextBecomeANewPostOnTopOfTheFeed() throws Exception {
		loggedIn("发帖甲", "13800070021");
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
		for (int i = 0; i < 10; i++)
			write(media.files[i] = new File(dir, i + ".jpg"), "picture " + i);
		MainActivity main = feed();
		IntentForResult asked = fromMenu(main, R.id.buttonPhoto);
		// The album is asked for with request code 1.
		assertEquals(1, asked.requestCode);
		LocalAlbum album = start(LocalAlbum.class, asked.intent);
		GridView grid = (GridView) album.findViewById(R.id.grid);
		assertEquals(10, grid.getAdapter().getCount());
		// Tapping all ten must stop at nine with a toast. Tapping item 0 again then deselects it,
		// leaving items 1 to 8.
		for (int i = 0; i < 10; i++)
			grid.performItemClick(null, i, 0);
		assertEquals("最多选择9张图片", lastToast());
		grid.performItemClick(null, 0, 0);
		assertEquals("完成(8)", text(album, R.id.done));
		click(album, R.id.done);

		asked = back(main, asked, album);
		JSONObject p = publish(main, asked, "今天跑了十公里");
		assertEquals("", p.getString("pic9"));
		for (int i = 1; i <= 8; i++)
			assertArrayEquals(("picture " + i).getBytes("UTF-8"), uploaded(p.getString("pic" + i)));
		GridView pics = (GridView) row(main, 0).findViewById(R.id.gridPics);
		assertEquals(8, pics.getAdapter().getCount());
	}

	@Test
	public void cameraPhotoBecomesANewPost() throws Exception {
		loggedIn("发帖乙", "13800070022");
		MainActivity main = feed();
		IntentForResult asked = fromMenu(main, R.id.buttonCam);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the photo to the path the capture intent named, as a camera app would before
		// returning OK.
		byte[] photo = write(new File(out.getPath()), "camera photo");
		// The result intent is null, so MainActivity must rely on the output path it chose itself.
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
		asked = shadowOf(main).getNextStartedActivityForResult();
		JSONObject p = publish(main, asked, "随手拍");
		assertArrayEquals(photo, uploaded(p.getString("pic1")));
		assertEquals("", p.getString("pic2"));
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.img).getVisibility());
	}

	@Test
	public void longPressOnShareWritesATextPostWithoutTheMenu() throws Exception {
		loggedIn("发帖丙", "13800070023");
		MainActivity main = feed();
		FeedTest.longPress(main.findViewById(R.id.imgShare));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DynamicPost.class.getName(), asked.intent.getComponent().getClassName());

		DynamicPost empty = start(DynamicPost.class, asked.intent);
		click(empty, R.id.btnPublish);
		// Publishing empty text is refused with a toast.
		assertEquals("请输入内容", lastToast());
		// a camera photo for a post left unpublished does not go with the next text post
		IntentForResult cam = fromMenu(main, R.id.buttonCam);
		write(new File(cam.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()), "left behind");
		shadowOf(main).receiveResult(cam.intent, Activity.RESULT_OK, null);
		// Closes the post screen for the camera photo without publishing it.
		click(start(DynamicPost.class, shadowOf(main).getNextStartedActivityForResult().intent), R.id.imgLeft);
		FeedTest.longPress(main.findViewById(R.id.imgShare));
		publish(main, shadowOf(main).getNextStartedActivityForResult(), "只有文字");
		assertEquals(View.GONE, row(main, 0).findViewById(R.id.img).getVisibility());
		assertEquals(View.GONE, row(main, 0).findViewById(R.id.gridPics).getVisibility());
	}
}
