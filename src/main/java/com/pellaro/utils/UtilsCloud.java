/*
 * Uploads, appends to and inspects objects on a storage service for the React side, and settles a
 * Promise for each call. doCloudRefreshToken stores the endpoint and credentials in static fields
 * that every later request reads. Until it has been called, every request is rejected with
 * NO_TOKEN. doRequest builds the URL and the signed headers, runs the exchange on a new thread and
 * resolves with a map of response headers.
 */
package com.pellaro.utils;

import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// 对象存储（OSS 风格，路径形式 {endPoint}/{bucket}/{objectKey}），请求在子线程里发出
public class UtilsCloud {
    /**
     * These fields are set together by doCloudRefreshToken and read on each request thread. A
     * later refresh changes what any request started afterwards signs with.
     */
    private static String securityToken;
    private static String endPoint;
    private static String accessKeyId;
    private static String accessKeySecret;

    public static void doCloudRefreshToken(String remoteId, String endPoint, String accessKeyId, String accessKeySecret) {
        // The first argument is stored as the security token.
        UtilsCloud.securityToken = remoteId;
        UtilsCloud.endPoint = endPoint;
        UtilsCloud.accessKeyId = accessKeyId;
        UtilsCloud.accessKeySecret = accessKeySecret;
    }

    public static void doCloudUploadFile(String objectKey, String bucketName, String filePath, Promise promise) {
        doRequest("PUT", bucketName, objectKey, "", filePath, null, promise);
    }

    public static void doCloudUploadData(String objectKey, String base64Data, String bucketName, Promise promise) {
        doRequest("PUT", bucketName, objectKey, "", null, base64Data, promise);
    }

    public static void doCloudAppend(String objectKey, String filePath, String bucketName, String length, Promise promise) {
        // The length must parse as a long. A bad value throws here, on the caller's thread, before
        // any request starts, so the promise is left unsettled.
        doRequest("POST", bucketName, objectKey, "?append&position=" + Long.parseLong(length), filePath, null, promise);
    }

    public static void doCloudGetObjectInfo(String objectKey, String bucketName, Promise promise) {
        doRequest("HEAD", bucketName, objectKey, "", null, null, promise);
    }

    private static void doRequest(final String method, final String bucketName, final String objectKey, final String query,
                                  final String filePath, final String base64Data, final Promise promise) {
        if (endPoint == null) {
            promise.reject("NO_TOKEN", "doCloudRefreshToken 未调用");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A file path takes precedence over base64 data. With neither, as for HEAD, no
                    // body is sent. The whole body is held in memory.
                    byte[] body = filePath != null ? readFile(filePath) : base64Data != null ? Base64.decode(base64Data, Base64.DEFAULT) : null;
                    String resource = "/" + bucketName + "/" + objectKey;
                    HttpURLConnection conn = (HttpURLConnection) new URL(endPoint + resource + query).openConnection();
                    conn.setRequestMethod(method);
                    // The Content-Type header is sent only with a body, so the signed content-type
                    // line is empty exactly when the header is absent.
                    String contentType = body == null ? "" : "application/octet-stream";
                    String date = httpDate();
                    String tokenHeader = "";
                    // A null or empty token adds neither the header nor its signed line.
                    if (securityToken != null && securityToken.length() > 0) {
                        conn.setRequestProperty("x-oss-security-token", securityToken);
                        tokenHeader = "x-oss-security-token:" + securityToken + "\n";
                    }
                    // The string to sign holds the method, an empty line, the content type, the
                    // date, the token line when present, and the resource with its query. For
                    // example, HEAD with no token signs "HEAD\n\n\n" + date + "\n/bucket/key". The
                    // same date goes into the Date header so that both sides sign identical text.
                    String toSign = method + "\n\n" + contentType + "\n" + date + "\n" + tokenHeader + resource + query;
                    conn.setRequestProperty("Date", date);
                    conn.setRequestProperty("Authorization", "OSS " + accessKeyId + ":" + sign(toSign));
                    if (body != null) {
                        conn.setRequestProperty("Content-Type", contentType);
                        conn.setDoOutput(true);
                        // Fixed-length streaming sends the body with its known length instead of
                        // buffering it a second time.
                        conn.setFixedLengthStreamingMode(body.length);
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    // Any non-2xx status rejects with the status code as the error code, and with
                    // the error body as the message, or the status message when there is no body.
                    if (code / 100 != 2) {
                        InputStream err = conn.getErrorStream();
                        promise.reject("" + code, err == null ? conn.getResponseMessage() : new String(readAll(err), "UTF-8"));
                        return;
                    }
                    WritableMap result = Arguments.createMap();
                    result.putString("objectKey", objectKey);
                    result.putString("eTag", conn.getHeaderField("ETag"));
                    // After an append, this header gives the offset to pass as the next append's
                    // position.
                    result.putString("nextPosition", conn.getHeaderField("x-oss-next-append-position"));
                    if ("HEAD".equals(method)) {
                        result.putString("size", conn.getHeaderField("Content-Length"));
                        result.putString("contentType", conn.getHeaderField("Content-Type"));
                        result.putString("lastModified", conn.getHeaderField("Last-Modified"));
                    } else {
                        // For the other methods, the response body is read to the end and closed.
                        readAll(conn.getInputStream());
                    }
                    promise.resolve(result);
                } catch (Exception e) {
                    promise.reject(e);
                }
            }
        }).start();
    }

    private static String httpDate() {
        // Locale.US keeps day and month names in English whatever the device language, and the
        // zone is set to GMT to match the literal suffix.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(accessKeySecret.getBytes("UTF-8"), "HmacSHA1"));
        // NO_WRAP keeps line breaks out of the signature, because a break would split the
        // Authorization header.
        return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private static byte[] readFile(String path) throws Exception {
        return readAll(new FileInputStream(new File(path)));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) {
            data.write(buf, 0, len);
        }
        in.close();
        return data.toByteArray();
    }
}
