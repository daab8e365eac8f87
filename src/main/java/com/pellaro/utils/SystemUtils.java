/*
 * Maps the device's maker to a short code, and shows notices both as a log line and as a toast.
 */
package com.pellaro.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.pellaro.aoao.MainActivity;

public class SystemUtils {

    // 手机厂商："MI"、"HW"、"OPPO"、"MEIZU"、"vivo"，其他原样返回
    public static String getSystem(Context context) {
        // Maker and brand are joined, lowercased and tested in order, and the first match wins:
        // "HUAWEI HONOR" gives "HW". Anything unmatched returns the manufacturer unchanged.
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        if (maker.contains("xiaomi") || maker.contains("redmi")) return "MI";
        if (maker.contains("huawei") || maker.contains("honor")) return "HW";
        if (maker.contains("oppo") || maker.contains("realme") || maker.contains("oneplus")) return "OPPO";
        if (maker.contains("meizu")) return "MEIZU";
        if (maker.contains("vivo")) return "vivo";
        return Build.MANUFACTURER;
    }

    public static void doNotice(String title, String text) {
        Log.i("SystemUtils", title + ":" + text);
        // The log line is always written, but the toast appears only while the main activity
        // exists.
        if (MainActivity.activity != null) {
            Toast.makeText(MainActivity.activity, title + ":" + text, Toast.LENGTH_LONG).show();
        }
    }
}
