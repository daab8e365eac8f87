/*
 * Tests doPayRequest with Robolectric replacing Alipay's PayTask.payV2 by AnsweringPayTask. The
 * replacement records the order string it is handed and answers with whatever status the test
 * sets. instrumentedPackages is needed so that the shadow can apply to that SDK package. The
 * WeChat test checks that its path settles without ever reaching PayTask.
 */
package com.pellaro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alipay.sdk.app.PayTask;
import com.pellaro.WithHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UtilsPayTest.AnsweringPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
public class UtilsPayTest extends WithHost {
    // Alipay as the test wants it to answer; the stand-in itself always answers unpaid
    @Implements(PayTask.class)
    public static class AnsweringPayTask {
        /**
         * Both fields are static so that the test can set the answer before a call and read the
         * order afterwards; order is reset before every test.
         */
        static String status;
        static String order;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            order = orderInfo;
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", status);
            return result;
        }
    }

    @Before
    public void noOrder() {
        AnsweringPayTask.order = null;
    }

    private String settled() throws InterruptedException {
        // Polls every 10 ms up to 500 times, about five seconds, and returns null if nothing
        // settled.
        for (int i = 0; settled == null && i < 500; i++) Thread.sleep(10);
        return settled;
    }

    @Test
    public void alipayGetsTheOrderAndResolvesOnlyAPaidStatus() throws Exception {
        AnsweringPayTask.status = "6001";
        api.doPayRequest("ALI", "appid", "app_id=2019&sign=x", promise());
        // Status 6001 rejects with that status as the code and the whole result map, as JSON, as
        // the message; only status 9000 resolves.
        assertEquals("reject {\"code\":\"6001\",\"message\":\"{\\\"resultStatus\\\":\\\"6001\\\"}\"}", settled());
        assertEquals("app_id=2019&sign=x", AnsweringPayTask.order);
        AnsweringPayTask.status = "9000";
        api.doPayRequest("ALI", "appid", "app_id=2019&sign=x", promise());
        assertEquals("resolve {\"resultStatus\":\"9000\"}", settled());
    }

    @Test
    public void wechatPaySettlesUnpaidWithoutAlipay() throws Exception {
        api.doPayRequest("WX", "wxappid", "prepay1", promise());
        // The WX path rejects with code -2 and the message "用户取消". payV2 is never called, so the
        // recorded order stays null.
        assertEquals("reject {\"code\":\"-2\",\"message\":\"用户取消\"}", settled());
        assertNull(AnsweringPayTask.order);
    }
}
