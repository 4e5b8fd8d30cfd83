package com.dorrotec.suzhou.common;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

/**
 * Downloads the file named by the extra "downloadURL" (an APK: an update or the AR app) in the
 * background through the system DownloadManager; its notification opens the installer when done.
 */
public class DownLoadService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		StaticFieldsAndMethods.downLoadService = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null on a restart, and in that case nothing is downloaded.
		String url = intent == null ? null : intent.getStringExtra("downloadURL");
		if (url != null) {
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setMimeType("application/vnd.android.package-archive");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// The file is named after the last path segment of the URL and lives in the app's
			// external files.
			request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
			long id = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
			Log.i("zx", "开始下载 " + url + " id=" + id);
		}
		// The download runs in DownloadManager, so the service stops at once; a start id stops it
		// only if no later start came in.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Clears the static only if it still refers to this instance.
		if (StaticFieldsAndMethods.downLoadService == this) {
			StaticFieldsAndMethods.downLoadService = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
