/*
 * Tests the ad calls of NativeApi and the CSJ banner and feed view managers. Each test first
 * clears the static AdBaseCSJ.mTTAdNative and then starts a fresh MainActivity, so that one test's
 * SDK client cannot carry into the next. Where the CSJ SDK is needed, init runs doAdvertInit
 * first. Promise results collect in settled in the order they settle. events() idles the main
 * looper before listing what the activity's React context recorded as sent to JavaScript. Two
 * tests swap in proxies of TTAdNative or TTNativeExpressAd to force a failed load or to count
 * renders.
 */
package com.pellaro.utils.advert;

import static com.pellaro.WithHost.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.pellaro.NativeApi;
import com.pellaro.aoao.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
    private MainActivity activity;
    private NativeApi api;
    /**
     * One "resolve x" or "reject x" entry per settled promise, in the order they settled; the
     * checks compare the whole list as a string.
     */
    private final List<String> settled = new ArrayList<>();

    @Before
    public void startHost() {
        AdBaseCSJ.mTTAdNative = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        api = module(activity, "NativeApi");
    }

    private Promise promise() {
        return new PromiseImpl(result -> settled.add("resolve " + result[0]), error -> settled.add("reject " + error[0]));
    }

    /**
     * Keys and values alternate. String values stay strings, and every other value must be a
     * Number and is stored as a double. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static JavaOnlyMap args(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof String) map.putString((String) keysAndValues[i], (String) value);
            else map.putDouble((String) keysAndValues[i], ((Number) value).doubleValue());
        }
        return map;
    }

    private List<String> events() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        // Each recorded pair is the event name and its payload, printed as "name payload".
        for (Pair<String, Object> event : activity.reactContext.events) events.add(event.first + " " + event.second);
        return events;
    }

    private void init() {
        api.doAdvertInit(args("appId", "5001", "directDownloadFlag", "Y"), promise());
    }

    /**
     * Looks the manager up by getName among the activity's registered managers; when none matches
     * it gives null, and the call made on it next throws.
     */
    private ViewManager manager(String name) {
        for (ViewManager manager : activity.viewManagers) {
            if (manager.getName().equals(name)) return manager;
        }
        return null;
    }

    @Test
    public void rewardVideoShowsThenSendsItsFinish() {
        init();
        api.showRewardVideo(args("key", "reward", "userId", "u1", "refId", "r1", "codeId", "945", "rewardName", "金币", "rewardCount", 10), promise());
        assertEquals("[evt_advert_finish {\"key\":\"reward\",\"userId\":\"u1\",\"refId\":\"r1\",\"play_finish\":\"1\"}]", events().toString());
        // Two promises settle: init with null, then the show with "show". The finish event carries
        // key, userId and refId from the arguments, plus play_finish "1".
        assertEquals("[resolve null, resolve show]", settled.toString());
    }

    @Test
    public void gdtRewardVideoShowsThenSendsItsFinish() {
        api.showRewardVideoGDT(args("key", "reward", "userId", "u1", "refId", "r2", "codeIdGdt", "g1"), promise());
        // The GDT reward needs no init, and its event adds vendor advert_gdt.
        assertEquals("[evt_advert_finish {\"key\":\"reward\",\"userId\":\"u1\",\"refId\":\"r2\",\"vendor\":\"advert_gdt\",\"play_finish\":\"1\"}]", events().toString());
        assertEquals("[resolve show]", settled.toString());
    }

    @Test
    public void splashInitsTheSdkShowsAndSendsItsFinish() {
        // The CSJ splash takes appId itself, so no init is run. Once it finishes, the latest
        // dialog is no longer showing.
        api.showSplashAdvertCSJ(args("appId", "5001", "directDownloadFlag", "N", "codeId", "887", "userId", "u1", "refId", "r3"), promise());
        assertEquals("[evt_advert_finish {\"key\":\"adv_splash_view\",\"userId\":\"u1\",\"refId\":\"r3\",\"vendor\":\"advert_csj\",\"play_finish\":\"1\"}]", events().toString());
        assertEquals("[resolve null]", settled.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gdtSplashShowsAndSendsItsFinish() {
        api.showSplashAdvertGDT(args("codeIdGdt", "g2", "userId", "u1", "refId", "r4", "key", "start"), promise());
        assertEquals("[evt_advert_finish {\"key\":\"start\",\"userId\":\"u1\",\"refId\":\"r4\",\"vendor\":\"advert_gdt\",\"play_finish\":\"1\"}]", events().toString());
        assertEquals("[resolve null]", settled.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerShowsTheAdAtItsSizeAndSendsAClick() {
        init();
        AdBannerViewManager manager = (AdBannerViewManager) manager("NativeAdBannerCSJ");
        AdBannerView view = manager.createViewInstance(new ThemedReactContext(activity.reactContext, activity));
        // Setting the arguments sends no event yet. Only the click on the ad's child view sends
        // advert_click and play_finish, with userId "0" because no userId was given.
        manager.setArgs(view, args("codeId", "b1", "width", 300, "height", 100, "key", "banner", "refId", "r5"));
        assertTrue(events().isEmpty());
        view.getChildAt(0).performClick();
        assertEquals("[evt_advert_finish {\"key\":\"banner\",\"userId\":\"0\",\"refId\":\"r5\",\"vendor\":\"advert_csj\",\"advert_click\":\"1\",\"play_finish\":\"1\"}]", events().toString());
    }

    @Test
    public void feedViewsOfOneCodeShareItsLoadsAndSendClicks() {
        init();
        AdFeedViewManager manager = (AdFeedViewManager) manager("NativeAdFeedViewCSJ");
        ThemedReactContext context = new ThemedReactContext(activity.reactContext, activity);
        AdFeedView first = manager.createViewInstance(context);
        AdFeedView second = manager.createViewInstance(context);
        // Both views use code f1, and the first asks for cacheSize 2. Draining the looper between
        // the calls lets the first load finish before the second view asks. The second view must
        // still get its own child view, and since no refId was given its event carries
        // "undefined".
        manager.setArgs(first, args("codeId", "f1", "width", 300, "height", 150, "cacheSize", 2));
        events();
        manager.setArgs(second, args("codeId", "f1", "width", 300, "height", 150, "key", "feed", "userId", "u1"));
        events();
        assertEquals(1, first.getChildCount());
        assertTrue(first.getChildAt(0) != second.getChildAt(0));
        second.getChildAt(0).performClick();
        assertEquals("[evt_advert_finish {\"key\":\"feed\",\"userId\":\"u1\",\"refId\":\"undefined\",\"vendor\":\"advert_csj\",\"advert_click\":\"1\",\"play_finish\":\"1\"}]", events().toString());
    }

    @Test
    public void aFailedFeedLoadLetsTheNextViewLoadForBoth() {
        init();
        TTAdNative sdk = AdBaseCSJ.mTTAdNative;
        boolean[] failed = {false};
        // The proxy fails only the first call: it casts the second argument to
        // NativeExpressAdListener and reports error 20001 "no fill" on it. Every later call goes
        // to the real client. Both views ending with one child shows that the load started by the
        // second view also served the first.
        AdBaseCSJ.mTTAdNative = (TTAdNative) Proxy.newProxyInstance(TTAdNative.class.getClassLoader(), new Class<?>[]{TTAdNative.class}, (proxy, method, a) -> {
            if (failed[0]) return method.invoke(sdk, a);
            failed[0] = true;
            ((TTAdNative.NativeExpressAdListener) a[1]).onError(20001, "no fill");
            return null;
        });
        AdFeedViewManager manager = (AdFeedViewManager) manager("NativeAdFeedViewCSJ");
        ThemedReactContext context = new ThemedReactContext(activity.reactContext, activity);
        AdFeedView first = manager.createViewInstance(context);
        AdFeedView second = manager.createViewInstance(context);
        manager.setArgs(first, args("codeId", "f2", "width", 300, "height", 150));
        events();
        manager.setArgs(second, args("codeId", "f2", "width", 300, "height", 150));
        events();
        assertEquals(1, first.getChildCount());
        assertEquals(1, second.getChildCount());
    }

    @Test
    public void aDroppedFeedViewStopsRetryingItsRender() {
        int[] renders = {0};
        TTNativeExpressAd ad = (TTNativeExpressAd) Proxy.newProxyInstance(TTNativeExpressAd.class.getClassLoader(), new Class<?>[]{TTNativeExpressAd.class}, (proxy, method, a) -> {
            if (method.getName().equals("render")) renders[0]++;
            // Counts render calls, answers 3 to any method that returns int, and null to every
            // other method.
            return method.getReturnType() == int.class ? 3 : null;
        });
        AdFeedViewManager manager = (AdFeedViewManager) manager("NativeAdFeedViewCSJ");
        AdFeedView view = manager.createViewInstance(new ThemedReactContext(activity.reactContext, activity));
        view.boxFeed(ad);
        // Within 1.6 seconds of main-looper time the view calls render twice, so it keeps retrying
        // on a timer. After onDropViewInstance, five more seconds must bring no further render.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertEquals(2, renders[0]);
        manager.onDropViewInstance(view);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, renders[0]);
    }

    @Test
    public void emptyCodeIdsAnswerTheErrorTheCodeReports() {
        init();
        api.showRewardVideo(args("key", "reward", "userId", "u1", "refId", "r1", "codeId", "", "rewardName", "金币", "rewardCount", 10), promise());
        api.showRewardVideoGDT(args("key", "reward", "userId", "u1", "refId", "r2", "codeIdGdt", ""), promise());
        api.showSplashAdvertCSJ(args("codeId", "", "userId", "u1", "refId", "r3"), promise());
        api.showSplashAdvertGDT(args("codeIdGdt", "", "userId", "u1", "refId", "r4"), promise());
        AdBannerViewManager manager = (AdBannerViewManager) manager("NativeAdBannerCSJ");
        AdBannerView banner = manager.createViewInstance(new ThemedReactContext(activity.reactContext, activity));
        manager.setArgs(banner, args("codeId", "", "width", 300, "height", 100));
        assertTrue(events().isEmpty());
        assertEquals(0, banner.getChildCount());
        // Five promises settle in order: init with null, the CSJ reward rejects "codeId is empty",
        // the GDT reward rejects "error", the CSJ splash rejects "codeId is empty", and the GDT
        // splash resolves null. The banner with an empty codeId adds no child and sends no event.
        assertEquals("[resolve null, reject {\"code\":\"EUNSPECIFIED\",\"message\":\"codeId is empty\"}, reject {\"code\":\"EUNSPECIFIED\",\"message\":\"error\"}, "
                + "reject {\"code\":\"EUNSPECIFIED\",\"message\":\"codeId is empty\"}, resolve null]", settled.toString());
    }
}
