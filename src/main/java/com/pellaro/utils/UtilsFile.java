/*
 * Reads and writes files for the React side, resolving relative paths under the app's storage
 * directory, and adapts image compression to a callback.
 */
package com.pellaro.utils;

import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.pellaro.aoao.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilsFile {
    // 与 doImageCompress 相同：{quality, paths, targets}，结果或错误交给 callback
    public static void compressImage(ReadableMap options, Callback callback) {
        // The same callback receives both the result and the error, so the caller tells them apart
        // by the arguments it gets.
        UtilsImage.doImageCompress(options, new PromiseImpl(callback, callback));
    }

    // 相对路径放在 JS 的存储目录 files/GreatStore 下
    private static File getFile(String path) {
        // A path starting with "/" is used as it is. Any other path, such as "a/b.txt", becomes
        // filesDir/GreatStore/a/b.txt, which needs MainActivity.activity to be set.
        if (path.startsWith("/")) {
            return new File(path);
        }
        return new File(MainActivity.activity.getFilesDir(), "GreatStore/" + path);
    }

    public static void readFile(String path, String encoding, Promise promise) {
        File file = getFile(path);
        // A missing path, or one that names a directory, rejects with ENOENT and a Node-style
        // message.
        if (!file.isFile()) {
            promise.reject("ENOENT", "no such file or directory, open '" + path + "'");
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                data.write(buf, 0, len);
            }
            in.close();
            // Only "base64" returns base64 without line breaks. Any other encoding, including
            // null, decodes the bytes as UTF-8.
            if ("base64".equals(encoding)) {
                promise.resolve(Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP));
            } else {
                promise.resolve(data.toString("UTF-8"));
            }
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    public static void writeFile(String path, String content, String encoding, boolean append, Promise promise) {
        try {
            // Invalid base64 throws here and rejects the promise before any file is touched.
            byte[] data = "base64".equals(encoding) ? Base64.decode(content, Base64.DEFAULT) : content.getBytes("UTF-8");
            File file = getFile(path);
            File dir = file.getParentFile();
            // Missing parent directories are created. With append false, an existing file is
            // overwritten.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            OutputStream out = new FileOutputStream(file, append);
            out.write(data);
            out.close();
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(e);
        }
    }
}
