/*
 * Runs an app update in one go. showDownloadDialog puts up a blocking progress dialog and
 * downloads the package to external storage on a worker thread, posting progress to the main
 * thread. It then opens the installer there, or on any failure closes the dialog and shows a
 * toast. Every step uses the context the instance holds.
 */
package com.pellaro.aoao.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.pellaro.aoao.myapi.DreamApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the newest build from the server with a progress dialog, then hands it to the
 * installer.
 */
public class UpdateManager {

	private static final String APK_NAME = "aoaoUpdateRelease.apk";
	private Context context;
	/**
	 * Bound to the main looper so the worker thread can post dialog and toast work to the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void showDownloadDialog() {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle("正在下载新版本");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the dialog stays up until the download ends or fails.
		dialog.setCancelable(false);
		dialog.show();
		// The file name is fixed, so each download overwrites the previous one.
		final File apk = new File(Environment.getExternalStorageDirectory(), APK_NAME);
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(DreamApi.baseSvrAddr + "/files/" + APK_NAME).openConnection();
					// getContentLength gives -1 when the server sends no length.
					final int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int done = 0;
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
						done += n;
						// With no length the bar stays at 0; otherwise, for example, 100000 of
						// 400000 bytes gives 25.
						final int percent = total > 0 ? done * 100 / total : 0;
						// Each chunk posts its own update, and percent is a final copy the
						// runnable can read.
						handler.post(new Runnable() {
							public void run() {
								dialog.setProgress(percent);
							}
						});
					}
					out.close();
					in.close();
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// as ApkDownloader: newer phones take the file from the app's provider only
							Uri uri = Build.VERSION.SDK_INT > Build.VERSION_CODES.M
									? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apk) : Uri.fromFile(apk);
							intent.setDataAndType(uri, "application/vnd.android.package-archive");
							// NEW_TASK lets a context that is not an activity start the installer,
							// and the read grant lets the installer open the provider address.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							Toast.makeText(context, "下载新版本失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}
}
