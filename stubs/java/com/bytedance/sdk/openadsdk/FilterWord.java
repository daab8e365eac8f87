/* Plain stand-in for the ByteDance (Pangle) ad SDK, which is not served: called members only. */
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    private final String name;

    public FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
