/*
 * Sends form parameters as an HTTP POST and returns the response body as a string, using the same
 * charset to encode the request and decode the reply.
 */
package com.pellaro.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    // 以表单方式 POST 参数，返回应答正文
    public static String submitPostData(String url, Map<String, String> params, String encode) throws Exception {
        StringBuilder body = new StringBuilder();
        // Keys and values are URL-encoded with the given charset and joined with '&'. For example,
        // a="1 2" and b="x" give "a=1+2&b=x", in the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), encode)).append('=').append(URLEncoder.encode(entry.getValue(), encode));
        }
        byte[] data = body.toString().getBytes(encode);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
        // Content-Length is the byte count after charset encoding, not the character count.
        conn.setRequestProperty("Content-Length", String.valueOf(data.length));
        OutputStream out = conn.getOutputStream();
        out.write(data);
        out.close();
        // For an error status, HttpURLConnection throws an IOException here instead of returning a
        // body.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream resp = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            resp.write(buf, 0, len);
        }
        in.close();
        conn.disconnect();
        return resp.toString(encode);
    }
}
