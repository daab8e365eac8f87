/* Stand-in for React Native (the host program): called members only. */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
