package com.pellaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.pellaro.push.BGHeartService;
import com.pellaro.push.GreatPush;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Starts an activity under Robolectric (the host here), prints the texts it shows, saves a
 * screenshot and, for the React Native host, plays JS-like calls. Not a test: run it as the
 * README says. Properties: launch.activity (class, default com.pellaro.aoao.MainActivity);
 * launch.calls ("Module.method arg ...; View.prop value; broadcast action {extras}; wait ms", args
 * as JSON values, other bare words are strings; "frame FILE" feeds a picture to RNFaceCamera's
 * open camera as a preview frame); launch.permissions=grant (answer permission dialogs yes,
 * default no); launch.location=lat,lng (the GPS fix the phone has); launch.maker (the phone's
 * maker, e.g. HUAWEI). On a native screen launch.calls are the ones nativeCall reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowPhoneCamera.class, Launch.Microphone.class})
public class Launch {
    private volatile boolean settled;
    private final Map<String, View> views = new HashMap<>();
    private final java.util.Deque<org.robolectric.android.controller.ActivityController<? extends Activity>> screens = new java.util.ArrayDeque<>();
    private final java.util.Deque<ShadowActivity.IntentForResult> starts = new java.util.ArrayDeque<>(); // how each screen above the first was started
    private int toasts;
    private String cameraState = "";
    private CharSequence clip;

    @Test
    public void launch() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the phone's storage
        String location = System.getProperty("launch.location");
        if (location != null) {
            String[] latLng = location.split(",");
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(latLng[0]));
            fix.setLongitude(Double.parseDouble(latLng[1]));
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        if (System.getProperty("launch.maker") != null) {
            // the phone's maker: Robolectric made the app before it could be set, so push starts again for it
            ShadowBuild.setManufacturer(System.getProperty("launch.maker"));
            GreatPush.onAppStart(app);
        }
        // the system's part for the app's service: one BGHeartService, bound by whoever asks for it
        BGHeartService heart = Robolectric.buildService(BGHeartService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BGHeartService.class), heart.onBind(null));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                System.getProperty("launch.activity", "com.pellaro.aoao.MainActivity"));
        if (!ReactActivity.class.isAssignableFrom(type)) ShadowPhoneCamera.install();
        screens.push(Robolectric.buildActivity(type).setup());
        Activity activity = screens.peek().get();
        idle();
        if (!(activity instanceof ReactActivity)) {
            for (String call : System.getProperty("launch.calls", "").split(";")) {
                if (!call.trim().isEmpty()) activity = nativeCall(activity, call.trim());
            }
        }
        if (activity instanceof ReactActivity) {
            for (String call : System.getProperty("launch.calls", "").split(";")) {
                if (!call.trim().isEmpty()) call((ReactActivity) activity, call.trim());
            }
            for (Pair<String, Object> event : ((ReactActivity) activity).reactContext.events) {
                System.out.println("event: " + event.first + " " + event.second);
            }
        }
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        for (Notification notification : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " " + notification.extras.get(Notification.EXTRA_TEXT));
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/launch/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** Without aoao.server the launcher starts a stand-in server of its own. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("aoao.server") == null) {
            server = stubserver.Main.start(0);
            System.setProperty("aoao.server", server.address());
        }
    }

    private static stubserver.Main server;

    /**
     * On a native screen: user PHONE PASSWORD and friend PHONE PHONE [2] (data on the launcher's own server, printed),
     * chat PHONE PHONE TEXT (the first one's phone sends the second a text, or the message {JSON}, through the relay),
     * inbox PHONE (prints what waits for that user in the relay), proc CODE [NAME VALUE]... (calls a procedure of the
     * server as another phone would), dialog TEXT (types into the dialog on top, presses its OK, or its choice TEXT), click ID
     * [N] (touches the N-th view with that id, or showing that text, in the dialogs on screen first, or the clickable
     * view around it), text ID [N] TEXT (types into the N-th view with that id, default 0),
     * hold ID MS (touches the view, lifts the finger MS later), drag ID DX DY (touches the view's middle, moves by DX DY,
     * lifts), answer FILE (the app the screen started for a result, gallery, camera or crop tool, answers with FILE),
     * update VERSION FILE (the server offers FILE as the app's newest build VERSION), next (the screen that was started
     * last comes to the front, one of another app is only shown), back (the screen in front closes, as it may itself),
     * wait MS, picture FILE (what the phone's cameras see, see ShadowPhoneCamera). After each: the new toasts, the
     * camera's change, the clipboard's.
     */
    private Activity nativeCall(Activity activity, String call) throws Exception {
        System.out.println("> " + call);
        String[] words = call.split("\\s+");
        if (words[0].equals("user")) System.out.println("  " + stubserver.UserProcs.addUser(server, words[1], words[2]));
        if (words[0].equals("friend")) System.out.println("  " + stubserver.UserProcs.addFriend(server, userId(words[1]), userId(words[2]), words.length > 3 ? words[3] : "1"));
        if (words[0].equals("chat")) {
            String text = call.split("\\s+", 4)[3];
            JSONObject msg = text.startsWith("{") ? new JSONObject(text) : new JSONObject().put("type", "TXT").put("text", text).put("attrs", new JSONObject());
            System.out.println("  " + post("/im/send", new JSONObject().put("user", user(words[1]).get("huanXinId")).put("password", user(words[1]).get("hxPassword"))
                    .put("to", user(words[2]).get("huanXinId")).put("msg", msg)));
        }
        if (words[0].equals("proc")) {
            JSONObject params = new JSONObject();
            for (int i = 2; i + 1 < words.length; i += 2) params.put("@" + words[i], words[i + 1]);
            System.out.println("  " + post("/sys/p1?pid=" + words[1], new JSONObject().put("params", params)));
        }
        if (words[0].equals("inbox")) {
            for (JSONObject msg : server.relay.waiting(user(words[1]).getString("huanXinId"))) System.out.println("  " + msg);
        }
        if (words[0].equals("dialog")) {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            Dialog dialog = shown.get(shown.size() - 1);
            for (int i = shown.size() - 1; !dialog.isShowing() || dialog instanceof android.app.ProgressDialog; ) dialog = shown.get(--i);
            List<View> edits = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), EditText.class, edits);
            if (!edits.isEmpty()) ((EditText) edits.get(0)).setText(call.substring("dialog".length()).trim());
            View ok = dialog.findViewById(activity.getResources().getIdentifier("customDialogPositive", "id", activity.getPackageName()));
            collect(dialog.getWindow().getDecorView(), TextView.class, edits);
            for (View choice : edits) if (ok == null && ((TextView) choice).getText().toString().equals(call.substring("dialog".length()).trim())) ok = choice;
            ok.performClick();
        }
        if (words[0].equals("click") || words[0].equals("hold")) {
            View view = find(activity, words[1], words[0].equals("click") && words.length > 2 ? Integer.parseInt(words[2]) : 0);
            float x = 1, y = 1; // the view's own place in the clickable view around it
            for (; !view.isClickable() && view.getParent() instanceof View; view = (View) view.getParent()) {
                x += view.getLeft() - ((View) view.getParent()).getScrollX();
                y += view.getTop() - ((View) view.getParent()).getScrollY();
            }
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            for (long end = System.currentTimeMillis() + (words[0].equals("hold") ? Long.parseLong(words[2]) : 0); System.currentTimeMillis() < end && sleep(); )
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        if (words[0].equals("text")) {
            boolean numbered = words.length > 3 && words[2].matches("\\d+");
            ((TextView) find(activity, words[1], numbered ? Integer.parseInt(words[2]) : 0)).setText(call.split("\\s+", numbered ? 4 : 3)[numbered ? 3 : 2]);
        }
        if (words[0].equals("drag")) {
            View view = find(activity, words[1], 0);
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dx = Float.parseFloat(words[2]), dy = Float.parseFloat(words[3]);
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
            for (int i = 0; i < 50; i++, view.computeScroll()) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // as frames would
        }
        if (words[0].equals("answer")) {
            ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            System.out.println("  answered: " + asked.intent);
            android.net.Uri output = asked.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            if (output != null) java.nio.file.Files.copy(new File(words[1]).toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new File(words[1]))));
        }
        if (words[0].equals("update")) {
            server.files.put("aoaoUpdateRelease.apk", java.nio.file.Files.readAllBytes(new File(words[2]).toPath()));
            server.files.versionName = words[1];
        }
        if (words[0].equals("picture")) ShadowPhoneCamera.sees = BitmapFactory.decodeFile(words[1]);
        if (words[0].equals("next")) {
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            Intent intent = started.intent;
            System.out.println("  started: " + intent);
            if (intent.getComponent() != null) { // else the screen of another app, e.g. the installer: only shown
                screens.peek().pause().stop();
                screens.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
                starts.push(started);
                activity = screens.peek().get();
            }
        }
        long end = System.currentTimeMillis() + (words[0].equals("wait") ? Long.parseLong(words[1]) : 300);
        while (System.currentTimeMillis() < end && sleep()) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        while ((words[0].equals("back") || activity.isFinishing()) && screens.size() > 1) {
            Activity done = screens.pop().pause().stop().destroy().get();
            ShadowActivity.IntentForResult started = starts.pop();
            activity = screens.peek().restart().start().get();
            // a screen started for a result hands it to the one below, as on a phone
            if (started.requestCode >= 0) shadowOf(activity).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            screens.peek().resume();
            words[0] = "";
        }
        View decor = activity.getWindow().getDecorView(); // the display draws the screen, as a phone's does every frame
        if (decor.getWidth() > 0) decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        List<android.widget.Toast> shown = shadowOf(activity.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) System.out.println("  toast: " + ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(shown.get(toasts)), "text"));
        CharSequence copied = ((android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
        if (copied != null && !copied.equals(clip)) System.out.println("  clipboard: " + (clip = copied));
        Camera camera = ShadowPhoneCamera.last;
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (camera != null) Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), info);
        String state = camera == null ? "" : (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
                + (shadowOf(camera).isReleased() ? " released" : shadowOf(camera).isPreviewing() ? " previewing" : " stopped");
        if (!state.equals(cameraState)) System.out.println("  camera: " + (cameraState = state));
        return activity;
    }

    /** Posts body to the launcher's own server, as another phone would, and gives the answer. */
    private static String post(String path, JSONObject body) throws Exception {
        return java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(server.address() + path))
                .POST(java.net.http.HttpRequest.BodyPublishers.ofString(body.toString())).build(), java.net.http.HttpResponse.BodyHandlers.ofString()).body();
    }

    private static String userId(String phone) {
        return user(phone).optString("userId");
    }

    /** The user with this phone, or this chat id (guideaoao: the helper). */
    private static JSONObject user(String phone) {
        for (JSONObject user : server.backend.users.values()) {
            if (phone.equals(user.optString("phone")) || phone.equals(user.optString("huanXinId"))) return user;
        }
        return new JSONObject();
    }

    /** The n-th view with that id name, or showing that text when it is none, in the dialogs on screen (top first), then the screen. */
    private static View find(Activity activity, String id, int n) {
        List<View> found = new ArrayList<>();
        int number = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) collect(shown.get(i).getWindow().getDecorView(), number == 0 ? id : number, found);
        collect(activity.getWindow().getDecorView(), number == 0 ? id : number, found);
        return found.get(n);
    }

    /** The phone's microphone: what a recording holds when it stops is the file launch.microphone, if given. */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class Microphone extends org.robolectric.shadows.ShadowMediaRecorder {
        @Override
        @org.robolectric.annotation.Implementation
        protected void stop() {
            super.stop();
            String sound = System.getProperty("launch.microphone");
            try {
                if (sound != null && getOutputPath() != null) java.nio.file.Files.copy(new File(sound).toPath(), new File(getOutputPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Views in the tree that have the id (an Integer), are of the class or show the text. */
    private static void collect(View view, Object what, List<View> found) {
        if (what.equals(view.getId()) || (what instanceof Class && ((Class<?>) what).isInstance(view))
                || (what instanceof String && view instanceof TextView && what.equals(((TextView) view).getText().toString()))) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), what, found);
        }
    }

    private void call(ReactActivity activity, String call) throws Exception {
        System.out.println("> " + call);
        String[] head = call.split("\\s+", 2);
        List<Object> args = parseArgs(head.length > 1 ? head[1] : "");
        if (head[0].equals("wait")) {
            long end = System.currentTimeMillis() + ((Number) args.get(0)).longValue();
            while (System.currentTimeMillis() < end && sleep()) idle();
            return;
        }
        if (head[0].equals("broadcast")) {
            Intent intent = new Intent((String) args.get(0)).setPackage(activity.getPackageName());
            for (Map.Entry<?, ?> extra : args.size() > 1 ? ((Map<?, ?>) args.get(1)).entrySet() : new HashMap<>().entrySet()) {
                intent.putExtra((String) extra.getKey(), String.valueOf(extra.getValue()));
            }
            activity.sendBroadcast(intent);
            idle();
            return;
        }
        if (head[0].equals("frame")) {
            Camera camera = ReflectionHelpers.getField(views.get("RNFaceCamera"), "camera");
            if (camera == null) System.out.println("  no open camera");
            else shadowOf(camera).invokePreviewCallback(frame(BitmapFactory.decodeFile((String) args.get(0)), camera.getParameters().getPreviewSize()));
            return;
        }
        String target = head[0].substring(0, head[0].indexOf('.'));
        String name = head[0].substring(head[0].indexOf('.') + 1);
        settled = true;
        for (NativeModule module : activity.nativeModules) {
            if (!module.getName().equals(target)) continue;
            for (Method method : module.getClass().getMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0, k = 0; i < types.length; i++) {
                        values[i] = convert(types[i], types[i] == Promise.class || types[i] == Callback.class ? null : args.get(k++));
                    }
                    method.invoke(module, values);
                }
            }
        }
        for (ViewManager manager : activity.viewManagers) {
            if (!manager.getName().equals(target)) continue;
            View view = views.get(target);
            if (view == null) {
                Method create = manager.getClass().getMethod("createViewInstance", ThemedReactContext.class);
                view = (View) create.invoke(manager, new ThemedReactContext(activity.reactContext, activity));
                views.put(target, view);
                ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).addView(view);
            }
            for (Method method : manager.getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(name)) {
                    method.invoke(manager, view, convert(method.getParameterTypes()[1], args.get(0)));
                }
            }
        }
        long end = System.currentTimeMillis() + 10000;
        do {
            idle();
            answerPermissions(activity);
        } while (!settled && System.currentTimeMillis() < end && sleep());
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) System.out.println("  started: " + intent);
        }
    }

    private Object convert(Class<?> type, Object value) {
        if (type == Promise.class) {
            settled = false;
            return new PromiseImpl(result -> settle("resolve", result), error -> settle("reject", error));
        }
        if (type == Callback.class) {
            settled = false;
            return (Callback) result -> settle("callback", result);
        }
        if (value == null) return null;
        if (type == String.class) return value.toString();
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == long.class) return ((Number) value).longValue();
        if (type == float.class) return ((Number) value).floatValue();
        if (type == double.class) return ((Number) value).doubleValue();
        if (type == ReadableMap.class) return JavaOnlyMap.from((Map<String, ?>) value);
        if (type == ReadableArray.class) return JavaOnlyArray.from((List<?>) value);
        return value;
    }

    private void settle(String how, Object[] result) {
        StringBuilder text = new StringBuilder("  " + how + ":");
        for (Object value : result) text.append(' ').append(value);
        System.out.println(text);
        settled = true;
    }

    private ShadowActivity.PermissionsRequest answered;

    private void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        boolean grant = "grant".equals(System.getProperty("launch.permissions"));
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        System.out.println("  permission dialog " + String.join(",", request.requestedPermissions) + ": " + (grant ? "granted" : "denied"));
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false); // as the system's answer, before it is handed on
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static List<Object> parseArgs(String text) throws Exception {
        List<Object> args = new ArrayList<>();
        JSONTokener tokener = new JSONTokener(text);
        for (char c; (c = tokener.nextClean()) != 0; ) {
            tokener.back();
            if ("{[\"".indexOf(c) >= 0) {
                args.add(toJava(tokener.nextValue()));
                continue;
            }
            String word = tokener.nextTo(" \t");
            Object value = word;
            try {
                value = new JSONTokener(word).nextValue();
            } catch (org.json.JSONException e) {
                // a bare word that is no JSON literal is a string
            }
            args.add(value instanceof String ? word : toJava(value));
        }
        return args;
    }

    private static Object toJava(Object json) throws Exception {
        if (json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toJava(((JSONArray) json).get(i)));
            return list;
        }
        return json;
    }

    /** An upright picture as the sensor sees it (turned 90°, scaled to the preview size), as one NV21 frame in grey. */
    public static byte[] frame(Bitmap picture, Camera.Size size) {
        Matrix turn = new Matrix();
        turn.postRotate(90);
        picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), turn, true);
        picture = Bitmap.createScaledBitmap(picture, size.width, size.height, true);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            int color = picture.getPixel(i % size.width, i / size.width);
            frame[i] = (byte) ((Color.red(color) * 2 + Color.green(color) * 7 + Color.blue(color)) / 10);
        }
        return frame;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println("text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }
}
