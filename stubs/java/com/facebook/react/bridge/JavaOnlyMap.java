/*
 * Stand-in for React Native's bridge (the host program): the map that crosses the bridge, kept
 * in Java. As from JS, from() turns every number into a Double; a missing key throws, as in RN;
 * toString() gives the JSON that JS would see.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike RN's JavaOnlyMap, from() here turns numbers into Double and nested maps and lists into
 * JavaOnly ones, and toString() gives JSON rather than the backing map's text.
 */
public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public static JavaOnlyMap from(Map<String, ?> map) {
        JavaOnlyMap result = new JavaOnlyMap();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            result.values.put(entry.getKey(), fromJava(entry.getValue()));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static Object fromJava(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Map) return from((Map<String, ?>) value);
        if (value instanceof List) return JavaOnlyArray.from((List<?>) value);
        return value;
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }

    /**
     * A missing key throws here for every getter, while RN's JavaOnlyMap just reads null from its
     * backing map, so its getString gives null.
     */
    private Object get(String name) {
        if (!values.containsKey(name)) throw new IllegalArgumentException("Could not find key '" + name + "'");
        return values.get(name);
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    @Override
    public double getDouble(String name) {
        return ((Number) get(name)).doubleValue();
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) get(name);
    }

    public ReadableMap getMap(String name) {
        return (ReadableMap) get(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            result.put(entry.getKey(), toJava(entry.getValue()));
        }
        return result;
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    static String toJson(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) return String.valueOf(value);
        if (value instanceof JavaOnlyMap || value instanceof JavaOnlyArray) return value.toString();
        return org.json.JSONObject.quote(value.toString()).replace("\\/", "/");
    }

    @Override
    public String toString() {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (json.length() > 1) json.append(',');
            json.append(toJson(entry.getKey())).append(':').append(toJson(entry.getValue()));
        }
        return json.append('}').toString();
    }
}
