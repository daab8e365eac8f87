/*
 * Downloads an APK from a URL given by JavaScript into one fixed file in the app's files
 * directory, and later opens the system installer on that file. doDownloadAction builds a Handler,
 * stores the URL and starts a background thread. That thread streams the response into the file in
 * 1 KB chunks and posts message codes to the Handler, which turns them into progress, finish and
 * error events for JavaScript. The progress field is written by the download thread and read by
 * the Handler. installApk is a separate call from JavaScript, made once the file exists.
 */
package com.pellaro.react;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.pellaro.aoao.MainActivity;
import com.pellaro.utils.EventEmitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader extends ReactContextBaseJavaModule {
    private EventEmitter eventEmitter;
    private ReactApplicationContext reactContext;
    /**
     * The target path is fixed at construction, so every download overwrites the same file.
     */
    public ApkDownloader(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.eventEmitter = new EventEmitter(reactContext);
        this.ApkFile = new File(reactContext.getFilesDir(), "aoaoUpdateRelease.apk");
    }
    @Override
    public String getName() {
        // JavaScript reaches the module by this name, and the events raised below share its
        // prefix.
        return "GRNApkUpdater";
    }
    /**
     * Message codes sent from the download thread to mHandler, where handleMessage switches on
     * them.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_ERR = 3;
    /**
     * The download loop runs while this is false; with it false, only end of stream or an
     * exception ends the download.
     */
    private boolean interceptFlag = false;
    // the app's own storage, which no other app can write to before the install
    private final File  ApkFile;
    private Thread downLoadThread;
    private Handler mHandler;
    /**
     * Percent complete, written before each DOWN_UPDATE message and read when the Handler emits
     * the progress event.
     */
    private int progress;
    private String downUrl = null;

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(downUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // The advertised body length is the denominator for the percent below.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                if (!ApkFile.exists()) {
                    ApkFile.createNewFile();
                }
                // Opening the stream without append mode truncates any earlier download in the
                // file.
                FileOutputStream fos = new FileOutputStream(ApkFile);
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    int numread = is.read(buf);
                    // Math.max keeps the -1 returned at end of stream from lowering the byte
                    // count.
                    count += Math.max(numread, 0);
                    // The float cast makes the division fractional, e.g. 524288 of 2097152 bytes
                    // gives 0.25, so progress is 25.
                    progress = (int) (((float) count / length) * 100);
                    // An update is sent even for the final empty read, so the last progress event
                    // comes just before the finish event.
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                        fos.write(buf, 0, numread);
                    } while (!interceptFlag);
                fos.close();
                is.close();
            } catch (Exception e) {
                mHandler.sendEmptyMessage(DOWN_ERR);
            }
        }
    };
    private void downloadApk() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }
    @ReactMethod
    public void installApk() {
        if (ApkFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri apkURI;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                apkURI = FileProvider.getUriForFile(
                        MainActivity.activity,
                        MainActivity.activity.getApplicationContext().getPackageName() + ".provider",
                        ApkFile
                );
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Older installers open the path directly, so the file in private storage is made
                // readable by all apps.
                ApkFile.setReadable(true, false);
                apkURI = Uri.parse("file://" + ApkFile.toString());
            }
            intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
            MainActivity.activity.startActivity(intent);
        }
    }
    @ReactMethod
    public void doDownloadAction(String apkUrl) {
        // The Handler is rebuilt on every call, so messages from a download still running go to
        // the newest one.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWN_UPDATE:
                        // The percent is sent as a string under the key "progress".
                        eventEmitter.raiseEvent("GRNApkUpdater_Progress", "progress", progress + "");
                        break;
                    case DOWN_OVER:
                        eventEmitter.raiseEvent("GRNApkUpdater_Over");
                        break;
                    case DOWN_ERR:
                        eventEmitter.raiseEvent("GRNApkUpdater_Error");
                        break;
                    default:
                        break;
                }
            }
        };
        // The URL is stored before the thread starts so the runnable reads this call's value.
        downUrl = apkUrl;
        downloadApk();
    }
}
