/*
 * Robolectric tests that drive the native bridge object `api` and check its effects. The effects
 * are checked through Android shadows: started intents, permission requests, notifications,
 * location listeners, files, SQLite and log lines. Each asynchronous call gets a promise from
 * `promise()`, and its outcome is read back from `settled` as a "resolve …" or "reject
 * {code,message}" string. Permission and location tests play the system's part by hand. They grant
 * permissions, call `onRequestPermissionsResult`, simulate a fix and idle the main looper before
 * asserting.
 */
package com.pellaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NativeApiTest extends WithHost {
    @Test
    public void systemValuesAreKeptPerKey() {
        // A value is stored under its key, and a read of a key never set resolves null rather than
        // rejecting.
        api.doSystemValueSet("token", "abc", promise());
        assertEquals("resolve null", settled);
        api.doSystemValueGet("token", promise());
        assertEquals("resolve abc", settled);
        api.doSystemValueGet("other", promise());
        assertEquals("resolve null", settled);
    }

    @Test
    public void deviceAnswersVersionApiLevelAndMeta() {
        // The version and build strings and API level 35 come from the host environment that
        // `WithHost` sets up; device meta is checked as a JSON string containing both fields.
        api.getVersion(args -> settled = Arrays.toString(args));
        assertEquals("[3.3.18, 2019051710]", settled);
        api.getApiLevel(args -> settled = Arrays.toString(args));
        assertEquals("[35]", settled);
        api.getDeviceMeta(args -> settled = args[0].toString());
        assertTrue(settled, settled.contains("\"osVersion\":\"15\"") && settled.contains("\"apiLevel\":35"));
    }

    @Test
    public void jumpsStartTheirIntents() {
        api.jumpTo("http://example.com/a");
        api.jumpToAppStore();
        api.jumpToAppSetup();
        // The shadow hands back started intents newest first, so the three jumps are checked in
        // reverse of the order they were made.
        ShadowActivity shadow = shadowOf(activity);
        Intent setup = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, setup.getAction());
        assertEquals("package:com.pellaro.aoao", setup.getDataString());
        assertEquals("market://details?id=com.pellaro.aoao", shadow.getNextStartedActivity().getDataString());
        assertEquals("http://example.com/a", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void hideKeyboardHidesTheFocusedInput() {
        EditText input = new EditText(activity);
        activity.setContentView(input);
        // Focus is set explicitly so `hideKeyboard` has a focused view whose window token it can
        // hide the soft input from.
        shadowOf(activity).setCurrentFocus(input);
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(input, 0);
        api.hideKeyboard();
        assertEquals(false, shadowOf(manager).isSoftInputVisible());
    }

    @Test
    public void notificationsShowClearAndReportWhetherEnabled() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        api.showNotification();
        // The notification's title and text are read from its extras, since the shadow manager
        // only records the built Notification objects.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("恋爱君", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("你有新消息", notification.extras.getString(Notification.EXTRA_TEXT));
        api.clearNotification();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // With notifications disabled for the app, the check reports false through its callback
        // rather than through a promise.
        shadowOf(manager).setNotificationsEnabled(false);
        api.doPermissionCheckNotify(args -> settled = String.valueOf(args[0]));
        assertEquals("false", settled);
    }

    @Test
    public void permissionRequestAsksOnlyForMissingOnesAndRejectsARefusal() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The short name "CAMERA" maps to the camera permission; because it is already granted,
        // the promise resolves at once and no request reaches the activity.
        api.doPermissionRequest("CAMERA", promise());
        assertEquals("resolve null", settled);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        api.doPermissionRequest(Manifest.permission.RECORD_AUDIO, promise());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        // Nothing has settled yet: the promise waits for the activity's permission result before
        // resolving or rejecting.
        assertNull(settled);
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false); // the system's answer ends the request
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("reject {\"code\":\"USER_REJECT\",\"message\":\"获取权限失败\"}", settled);

        // "PICTURE" maps to `WRITE_EXTERNAL_STORAGE`, and a granted result resolves with null.
        api.doPermissionRequest("PICTURE", promise());
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("resolve null", settled);
    }

    @Test
    public void geoAnswersTheFixOrRejectsWithoutProvider() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        api.doGeoGet(promise());
        // The location request asks for two permissions, hence two grant results; 0 is
        // `PERMISSION_GRANTED`.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        // Granting alone does not settle the promise; it waits for a location update.
        assertNull(settled);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        shadowOf(manager).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix to the registered listener, which
        // resolves with longitude and latitude.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("resolve {\"lng\":114.25,\"lat\":30.5}", settled);

        api.doGeoGet(promise());
        // A fix is already known, so this call resolves straight away with the same coordinates,
        // without a new update.
        assertEquals("resolve {\"lng\":114.25,\"lat\":30.5}", settled);

        // Even with a known fix, turning location off makes the call reject with `NO_PROVIDER`, so
        // provider availability is checked before answering.
        shadowOf(manager).setLocationEnabled(false);
        api.doGeoGet(promise());
        assertEquals("reject {\"code\":\"NO_PROVIDER\",\"message\":\"没有可用的位置提供器\"}", settled);
    }

    @Test
    public void twoGeoRequestsWaitingForTheFixBothGetIt() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String[] fixes = new String[2];
        for (int i = 0; i < 2; i++) {
            int k = i;
            // Each promise writes into its own slot through the captured copy `k`, so the two
            // results cannot overwrite each other.
            api.doGeoGet(new PromiseImpl(result -> fixes[k] = "" + result[0], error -> fixes[k] = "reject"));
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[{\"lng\":114.25,\"lat\":30.5}, {\"lng\":114.25,\"lat\":30.5}]", Arrays.toString(fixes));
        // After the single fix answers both waiting requests, every location listener has been
        // removed.
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
    }

    @Test
    public void filesAreWrittenAppendedAndReadInBothEncodings() throws Exception {
        String path = new File(activity.getFilesDir(), "a/b.txt").getPath();
        api.fsWriteFile(path, "你好", "utf8", false, promise());
        assertEquals("resolve null", settled);
        // The base64 text of "!" is decoded and, with the append flag true, added after the
        // earlier UTF-8 content.
        api.fsWriteFile(path, Base64.encodeToString("!".getBytes(), Base64.NO_WRAP), "base64", true, promise());
        api.fsReadFile(path, "utf8", promise());
        assertEquals("resolve 你好!", settled);
        api.fsReadFile(path, "base64", promise());
        // Reading as base64 encodes the file's raw UTF-8 bytes, so it equals the base64 of "你好!"
        // encoded as UTF-8.
        assertEquals("resolve " + Base64.encodeToString("你好!".getBytes("UTF-8"), Base64.NO_WRAP), settled);

        // A bare name with no directory is placed under `GreatStore` in the app's files directory.
        api.fsWriteFile("file_current_mine", "{}", "utf8", false, promise());
        assertTrue(new File(activity.getFilesDir(), "GreatStore/file_current_mine").isFile());
        api.fsReadFile(path + ".none", "utf8", promise());
        // A missing file rejects with code `ENOENT`.
        assertTrue(settled, settled.startsWith("reject {\"code\":\"ENOENT\""));
    }

    @Test
    public void databaseRunsSqlFindsRowsAndKeepsItsVersion() {
        api.doDBVersionGet(promise());
        // The database version starts at 0 and is set from a string, so "3" reads back as 3.
        assertEquals("resolve 0", settled);
        api.doDBVersionSet("3", promise());
        api.doDBVersionGet(promise());
        assertEquals("resolve 3", settled);

        api._doDBSql("CREATE TABLE msg (id TEXT, time INTEGER, body TEXT)", new JavaOnlyArray(), promise());
        assertEquals("resolve null", settled);
        // Parameters may be long, int, double or null; the long 1575618367000 is stored in the
        // TEXT column `id`.
        api._doDBSql("INSERT INTO msg VALUES (?, ?, ?)", JavaOnlyArray.from(Arrays.asList(1575618367000L, 7, null)), promise());
        api._doDBSql("INSERT INTO msg VALUES (?, ?, ?)", JavaOnlyArray.from(Arrays.asList("x", 2.5, "hi")), promise());
        api._doDBSqlFind("SELECT * FROM msg WHERE id = ?", JavaOnlyArray.from(Collections.singletonList(1575618367000L)), promise());
        // Found rows come back with every non-null column as a string: id "1575618367000", time
        // "7", and a null body stays null.
        assertEquals("resolve [{\"id\":\"1575618367000\",\"time\":\"7\",\"body\":null}]", settled);
        api._doDBSqlFind("SELECT time FROM msg WHERE body = 'hi'", new JavaOnlyArray(), promise());
        // The 2.5 bound into the INTEGER column `time` comes back as "2.5".
        assertEquals("resolve [{\"time\":\"2.5\"}]", settled);

        api._doDBSql("INSERT INTO nowhere VALUES (1)", new JavaOnlyArray(), promise());
        // SQL errors reject with `EUNSPECIFIED`, and the message begins with the SQLite error
        // text.
        assertTrue(settled, settled.startsWith("reject {\"code\":\"EUNSPECIFIED\",\"message\":\"no such table: nowhere"));
    }

    @Test
    public void umengEventCarriesItsAttributesOrItsLabel() {
        HashMap<String, Object> attrs = new HashMap<>();
        attrs.put("page", "home");
        // The first event has attributes, so its log line carries the map; the second has an empty
        // map, so its label "bye" is logged instead.
        api.onUMEvent("open", JavaOnlyMap.from(attrs), "label");
        api.onUMEvent("close", new JavaOnlyMap(), "bye");
        assertEquals("onEvent open {page=home}", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
        assertEquals("onEvent close bye", ShadowLog.getLogsForTag("MobclickAgent").get(1).msg);
        // `doTest` only needs to resolve with null.
        api.doTest(promise());
        assertEquals("resolve null", settled);
    }
}
