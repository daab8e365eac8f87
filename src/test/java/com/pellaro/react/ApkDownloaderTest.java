/*
 * Drives the GRNApkUpdater module's download of a 300 KB file from the stub server, and checks the
 * events it sends to JS and the install intent it starts. The module is taken from MainActivity
 * after setup. Its private ApkFile is read by reflection, so the test can check where the file
 * went and how much was written. progressUntil idles the main looper on every pass, so that events
 * can arrive.
 */
package com.pellaro.react;

import static com.pellaro.WithHost.module;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import com.pellaro.WithServer;
import com.pellaro.aoao.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest extends WithServer {
    private MainActivity activity;
    private ApkDownloader downloader;
    private File apk;

    @Before
    public void startHost() {
        // Only the file's length, 300 * 1024 bytes, is checked, against the saved file below.
        server.files.put("app.apk", new byte[300 * 1024]);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        downloader = module(activity, "GRNApkUpdater");
        apk = ReflectionHelpers.getField(downloader, "ApkFile");
    }

    /** Idles the main looper until an event of that name was sent (10 s at most), then gives the last progress. */
    private String progressUntil(String name) throws InterruptedException {
        String progress = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Pair<String, Object> event : activity.reactContext.events) {
                if (event.first.equals("GRNApkUpdater_Progress")) progress = event.second.toString();
                if (event.first.equals(name)) return progress;
            }
            // Each pass rescans from the first event, so progress is reset here to stay null when
            // no progress event comes before the named one.
            progress = null;
        }
        // The message lists every event that did arrive.
        throw new AssertionError("no event " + name + " in " + activity.reactContext.events);
    }

    @Test
    public void downloadsToTheEndThenInstallsThroughTheFileProvider() throws Exception {
        downloader.doDownloadAction(server.files.url("app.apk"));
        // The last progress before the end event must be 100.
        assertEquals("{\"progress\":\"100\"}", progressUntil("GRNApkUpdater_Over"));
        assertEquals(300 * 1024, apk.length());
        assertEquals(activity.getFilesDir(), apk.getParentFile());
        downloader.installApk();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The regex cuts everything after the authority, so only the scheme and provider authority
        // are compared.
        assertEquals("content://com.pellaro.aoao.provider", install.getData().toString().replaceFirst("(//[^/]+)/.*", "$1"));
    }

    @Test
    public void aMissingFileSendsTheErrorEvent() throws Exception {
        downloader.doDownloadAction(server.files.url("none.apk"));
        // Passes once the error event arrives within 10 seconds; progressUntil throws otherwise.
        progressUntil("GRNApkUpdater_Error");
    }
}
