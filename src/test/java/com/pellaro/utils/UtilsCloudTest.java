/*
 * Exercises the cloud-storage calls of NativeApi against the server that WithServer provides. Each
 * test builds a MainActivity, writes the three bytes "abc" to part.txt and passes the server's
 * /oss address as the endpoint to doCloudRefreshToken, along with fixed credentials. Every promise
 * pushes one "resolve …" or "reject …" string onto a blocking queue. The queue is read one entry
 * per call, so each API call must be followed by exactly one answer() before the next call's
 * result is read.
 */
package com.pellaro.utils;

import static com.pellaro.WithHost.module;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.pellaro.NativeApi;
import com.pellaro.WithServer;
import com.pellaro.aoao.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsCloudTest extends WithServer {
    private NativeApi api;
    private File file;
    /**
     * Promises may settle on any thread; the blocking queue lets the test thread wait for each
     * result in the order the results arrive.
     */
    private final BlockingQueue<String> settled = new LinkedBlockingQueue<>();

    @Before
    public void startHost() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        api = module(activity, "NativeApi");
        file = new File(activity.getFilesDir(), "part.txt");
        // The content is three bytes, so each append of this file moves the object's next position
        // by 3.
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        api.doCloudRefreshToken("sts-token", server.address() + "/oss", "keyId", "keySecret");
    }

    private Promise promise() {
        return new PromiseImpl(result -> settled.add("resolve " + result[0]), error -> settled.add("reject " + error[0]));
    }

    private String answer() throws InterruptedException {
        // Waits at most ten seconds and gives null on timeout, which makes the check that follows
        // fail.
        return settled.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void uploadsAppendsAndDescribesObjects() throws Exception {
        api.doCloudUploadFile("a.txt", "bkt", file.getPath(), promise());
        assertTrue(answer().startsWith("resolve"));
        assertArrayEquals("abc".getBytes("UTF-8"), server.objects.get("bkt", "a.txt"));
        api.doCloudUploadData("b.txt", "aGk=", "bkt", promise());
        assertTrue(answer().startsWith("resolve"));
        assertArrayEquals("hi".getBytes("UTF-8"), server.objects.get("bkt", "b.txt"));
        // An append at position 0 creates log.txt and answers nextPosition 3, which is 0 plus the
        // file's 3 bytes. The append from 3 then answers 6, and getObjectInfo reports that 6 as
        // the size.
        api.doCloudAppend("log.txt", file.getPath(), "bkt", "0", promise());
        assertTrue(answer().contains("\"nextPosition\":\"3\""));
        api.doCloudAppend("log.txt", file.getPath(), "bkt", "3", promise());
        assertTrue(answer().contains("\"nextPosition\":\"6\""));
        api.doCloudGetObjectInfo("log.txt", "bkt", promise());
        assertTrue(answer().contains("\"size\":\"6\""));
    }

    @Test
    public void refusedAppendMissingFileOrObjectAndNoTokenReject() throws Exception {
        api.doCloudAppend("c.txt", file.getPath(), "bkt", "0", promise());
        // This answer is only drained; the call just creates c.txt with 3 bytes.
        answer();
        // Position 5 is not the object's length 3, so the server answers 409
        // PositionNotEqualToLength, and the object keeps its first three bytes.
        api.doCloudAppend("c.txt", file.getPath(), "bkt", "5", promise());
        assertEquals("reject {\"code\":\"409\",\"message\":\"PositionNotEqualToLength\"}", answer());
        assertArrayEquals("abc".getBytes("UTF-8"), server.objects.get("bkt", "c.txt"));
        api.doCloudUploadFile("d.txt", "bkt", file.getPath() + ".none", promise());
        assertTrue(answer().startsWith("reject"));
        api.doCloudGetObjectInfo("none.txt", "bkt", promise());
        assertTrue(answer().startsWith("reject {\"code\":\"404\""));
        // With the private static endPoint of UtilsCloud set to null, the next upload rejects with
        // code NO_TOKEN instead of reaching the server.
        ReflectionHelpers.setStaticField(UtilsCloud.class, "endPoint", null);
        api.doCloudUploadData("e.txt", "aGk=", "bkt", promise());
        assertTrue(answer().startsWith("reject {\"code\":\"NO_TOKEN\""));
    }
}
