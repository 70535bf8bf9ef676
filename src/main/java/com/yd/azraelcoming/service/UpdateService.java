/*
 * Downloads a new APK from the address in the starting intent, shows progress in a custom
 * notification and opens the package installer once the file passes a signature check.
 * onStartCommand prepares the target file on external storage and posts notification 0, then
 * updateLoad runs an xUtils download whose callbacks rewrite that notification's remote views.
 * onSuccess installs only if isSignedAsThisApp finds this app's package name and the installed
 * copy's signatures in the archive; each failure path shows a failure text and stops the service.
 */
package com.yd.azraelcoming.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yd.azraelcoming.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * 程序更新服务下载并安装apk
 * */
public class UpdateService extends Service {
	// 下载地址
	private String loadUrl;
	/** 更新通知 */
	private NotificationManager updateNotificationManager = null;
	/** 更新通知进度条 */
	private Notification updateNotification = null;

	/** 下载应用存放全路径 */
	private String updatedir;

	/**
	 * Relative to the external storage root; the APK is always named azraelComing.apk inside it.
	 */
	private String downLoadDir = "/app/download/";
	private RemoteViews remoteView;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		loadUrl = intent.getStringExtra("URL");
		// updatedir is set only when external storage is mounted; otherwise updateLoad reports
		// failure at once.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			String filedirString = android.os.Environment.getExternalStorageDirectory().toString() + 
    				downLoadDir;
			File downLoadFile = new File(filedirString);
			File fileName = new File(downLoadFile.getPath(), "azraelComing.apk");
			if (!downLoadFile.exists())
				downLoadFile.mkdirs();
			// An empty file is created here; updateLoad deletes it again before downloading.
			if (!fileName.exists()) {
				try {
					fileName.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			updatedir = downLoadFile.getAbsolutePath() + "/azraelComing.apk";
		}
		updateNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.icon);
		builder.setContentTitle("软件更新");
		builder.setContentText("死神coming");
		// The custom layout becomes the notification body; progress goes into its
		// content_view_text and content_view_progress views.
		remoteView = new RemoteViews(
				getPackageName(), R.layout.notification_content);
		builder.setContent(remoteView);
		// Every later update reuses notification ID 0, so each notify call replaces this entry.
		updateNotification = builder.getNotification();
		updateNotificationManager.notify(0, updateNotification);
		updateLoad(loadUrl);
		// Restarted after its process was killed, the service gets this intent again, so the
		// download has its address.
		return START_REDELIVER_INTENT;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public void updateLoad(String loadUrl){
		// Without external storage there is nowhere to put the download.
		if (updatedir == null) {
			updateNotification.contentView.setTextViewText(R.id.content_view_text, "下载失败");
			updateNotificationManager.notify(0, updateNotification);
			stopSelf();
			return;
		}
		final File file = new File(updatedir);
		file.delete();
		HttpUtils http = new HttpUtils();
		// The first flag lets xUtils resume a partial file and the second keeps this exact file
		// name; since the file was just deleted, each start downloads from scratch.
		http.download(loadUrl, updatedir, true, false, new RequestCallBack<File>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Bytes are scaled before dividing so integer math keeps precision: 512 of 2048
				// bytes gives 51200 / 2048 = 25 percent.
				int progress = (int) ((current * 100) / total);
				updateNotification.contentView.setTextViewText(R.id.content_view_text, "下载进度：" + progress + "%");
				// Max 100 with a determinate bar shows the same percentage as the text.
				updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
				updateNotificationManager.notify(0, updateNotification);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// A file failing the signature check is deleted and never handed to the installer.
				if (!isSignedAsThisApp(file)) {
					file.delete();
					updateNotification.contentView.setTextViewText(R.id.content_view_text, "下载失败");
					updateNotificationManager.notify(0, updateNotification);
					stopSelf();
					return;
				}
				updateNotificationManager.cancel(0);
				// A service has no task of its own, so starting the installer from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				Intent intent = new Intent();
				// 执行动作
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				// 执行的数据类型
				intent.setDataAndType(
						Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
				stopSelf();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network or write errors replace the progress text with the failure text and end
				// the service.
				updateNotification.contentView.setTextViewText(R.id.content_view_text, "下载失败");
				updateNotificationManager.notify(0, updateNotification);
				stopSelf();
			}
		});
	}

	/**
	 * A file that cannot be parsed, carries no signatures or names another package is rejected
	 * before comparing signers.
	 */
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares both signature arrays element by element in order, so the
			// archive must have exactly the installed app's signers.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
