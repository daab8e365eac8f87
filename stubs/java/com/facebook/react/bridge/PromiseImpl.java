/*
 * Stand-in for React Native's bridge (the host program): the Promise the bridge hands to a
 * module method; resolve calls the first callback with the value, every reject calls the second
 * with a map {code, message, userInfo?} as RN does.
 */
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private Callback resolve;
    private Callback reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public void resolve(Object value) {
        if (resolve != null) resolve.invoke(value);
        resolve = reject = null;
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, null, throwable, null);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        reject(code, message, throwable, null);
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, null, throwable, null);
    }

    @Override
    public void reject(Throwable throwable, WritableMap userInfo) {
        reject(null, null, throwable, userInfo);
    }

    @Override
    public void reject(String code, WritableMap userInfo) {
        reject(code, null, null, userInfo);
    }

    @Override
    public void reject(String code, Throwable throwable, WritableMap userInfo) {
        reject(code, null, throwable, userInfo);
    }

    @Override
    public void reject(String code, String message, WritableMap userInfo) {
        reject(code, message, null, userInfo);
    }

    @Override
    public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        if (reject == null) return;
        // Unlike RN's PromiseImpl, the error map here gets no nativeStackAndroid stack from the
        // throwable, and without userInfo the key is left out rather than set to null.
        WritableMap error = Arguments.createMap();
        error.putString("code", code == null ? "EUNSPECIFIED" : code);
        error.putString("message", message != null ? message
                : throwable != null ? String.valueOf(throwable.getMessage()) : "Error not specified.");
        if (userInfo != null) ((JavaOnlyMap) error).putMap("userInfo", userInfo);
        reject.invoke(error);
        resolve = reject = null;
    }

    @Override
    public void reject(String message) {
        reject(null, message, null, null);
    }
}
