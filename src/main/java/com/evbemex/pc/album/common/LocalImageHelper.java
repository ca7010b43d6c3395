/*
 * Holds app-wide picture-picking state in one instance made by init: the current camera file path,
 * the shared list of checked pictures, a result flag and a count of pictures already in use.
 * Screens read and change the same checked list in place, so they share one selection until one of
 * them clears it. getImages queries the media store again on each call. getInstance returns null
 * until init has run.
 */
package com.evbemex.pc.album.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片: 拍照路径, 已选的图片, 设备上的图片..
 */
public class LocalImageHelper {

	private static LocalImageHelper instance;

	private Context context;
	private String cameraImgPath;
	private List<LocalFile> checkedItems = new ArrayList<LocalFile>();
	private boolean resultOk;
	private int currentSize;

	private LocalImageHelper(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		// The application context is kept, so the helper does not hold on to an activity.
		instance = new LocalImageHelper(context.getApplicationContext());
	}

	public static LocalImageHelper getInstance() {
		return instance;
	}

	public String getCameraImgPath() {
		return cameraImgPath;
	}

	/**
	 * 新建一个拍照用的文件路径并返回..
	 */
	public String setCameraImgPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "paochi/camera");
		dir.mkdirs();
		// The file name is the current time in milliseconds; only the folder is created here, not
		// the file.
		cameraImgPath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
		return cameraImgPath;
	}

	public List<LocalFile> getCheckedItems() {
		return checkedItems;
	}

	public boolean isResultOk() {
		return resultOk;
	}

	public void setResultOk(boolean resultOk) {
		this.resultOk = resultOk;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}

	/**
	 * 设备上的图片, 新的在前..
	 */
	public List<LocalFile> getImages() {
		List<LocalFile> list = new ArrayList<LocalFile>();
		Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.ORIENTATION },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// With a null cursor the result is an empty list.
		if (c == null) {
			return list;
		}
		while (c.moveToNext()) {
			LocalFile f = new LocalFile();
			// The content uri is built from the row id and used as both the original and the
			// thumbnail uri.
			String uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0)).toString();
			f.setOriginalUri(uri);
			f.setThumbnailUri(uri);
			// path, from the DATA column, is the file the post screen uploads.
			f.path = c.getString(1);
			f.setOrientation(c.getInt(2));
			list.add(f);
		}
		c.close();
		return list;
	}

	public static class LocalFile {
		public String path;
		private String originalUri;
		private String thumbnailUri;
		private int orientation;

		public String getOriginalUri() {
			return originalUri;
		}

		public void setOriginalUri(String originalUri) {
			this.originalUri = originalUri;
		}

		public String getThumbnailUri() {
			return thumbnailUri;
		}

		public void setThumbnailUri(String thumbnailUri) {
			this.thumbnailUri = thumbnailUri;
		}

		public int getOrientation() {
			return orientation;
		}

		public void setOrientation(int orientation) {
			this.orientation = orientation;
		}
	}
}
