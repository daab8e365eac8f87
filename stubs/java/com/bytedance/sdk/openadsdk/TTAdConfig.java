/* Plain stand-in for the ByteDance (Pangle) ad SDK, which is not served: called members only. */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private String appId;

    String getAppId() {
        return appId;
    }

    /**
     * Only appId is kept here, while the real builder also keeps the name, debug flag and other
     * options.
     */
    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) { config.appId = appId; return this; }
        public Builder useTextureView(boolean useTextureView) { return this; }
        public Builder appName(String appName) { return this; }
        public Builder titleBarTheme(int theme) { return this; }
        public Builder allowShowNotify(boolean allow) { return this; }
        public Builder allowShowPageWhenScreenLock(boolean allow) { return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        public Builder supportMultiProcess(boolean support) { return this; }
        public TTAdConfig build() { return config; }
    }
}
