/*
 * Tests social login and sharing through NativeApi. Results are delivered on the main looper, so
 * settled() idles that looper before it reads WithHost's field settled. Setting the system
 * property "umeng.socialize.cancel" makes login and share end cancelled. The property is cleared
 * after every test so that it cannot carry over into the next one. Which platform a share reached,
 * and with what content, is read from the last log line under the tag "UMShareAPI".
 */
package com.pellaro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pellaro.WithHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsShareTest extends WithHost {
    @After
    public void noCancel() {
        System.clearProperty("umeng.socialize.cancel");
    }

    private String settled() {
        shadowOf(Looper.getMainLooper()).idle();
        return settled;
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Throws if nothing was logged under the tag, because index -1 is out of range.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void loginResolvesTheUserOfEachPlatform() {
        api.doShareLogin("QQ", promise());
        // The resolved user takes uid, name and gender from the response, maps iconurl to icon,
        // and passes the whole raw map on as originalResp.
        assertEquals("resolve {\"uid\":\"standin_qq\",\"icon\":\"\",\"name\":\"QQ用户\",\"gender\":\"男\","
                + "\"originalResp\":\"{uid=standin_qq, gender=男, name=QQ用户, iconurl=}\"}", settled());
        api.doShareLogin("WB", promise());
        // WB selects the SINA platform, as this uid and the share log further down both show.
        assertTrue(settled().startsWith("resolve {\"uid\":\"standin_sina\""));
        api.doShareLogin("WX", promise());
        assertTrue(settled().startsWith("resolve "));
    }

    @Test
    public void cancelledLoginAndShareReject() {
        System.setProperty("umeng.socialize.cancel", "true");
        api.doShareLogin("WB", promise());
        // A cancelled login and a cancelled share reject the same way, with code EUNSPECIFIED and
        // message CANCEL.
        assertEquals("reject {\"code\":\"EUNSPECIFIED\",\"message\":\"CANCEL\"}", settled());
        api.doShareAction("标题", "描述", "QQ", "http://h/p.png", "http://h/s", promise());
        assertEquals("reject {\"code\":\"EUNSPECIFIED\",\"message\":\"CANCEL\"}", settled());
    }

    @Test
    public void shareReachesItsPlatformWithItsLink() {
        api.doShareAction("标题", "描述", "QQ", "http://h/p.png", "http://h/s/1", promise());
        // A completed share resolves with a value that prints as empty. The log line names the
        // platform and carries the title, description, thumbnail and link it was given.
        assertEquals("resolve ", settled());
        assertEquals("share QQ: title=标题, description=描述, thumb=http://h/p.png, url=http://h/s/1", lastLog("UMShareAPI"));
        api.doShareAction("标题", "描述", "WB", "http://h/p.png", "http://h/s/2", promise());
        assertEquals("share SINA: title=标题, description=描述, thumb=http://h/p.png, url=http://h/s/2", lastLog("UMShareAPI"));
        api.doShareAction("标题", "描述", "WX", "http://h/p.png", "http://h/s/3", promise());
        assertEquals("resolve ", settled());
    }
}
