/* Stand-in for React Native's bridge (the host program): called members only. */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
