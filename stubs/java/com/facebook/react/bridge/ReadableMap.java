/* Stand-in for React Native's bridge (the host program): called members only. */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    ReadableArray getArray(String name);

    HashMap<String, Object> toHashMap();
}
