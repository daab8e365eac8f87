/* Plain stand-in for Meizu Flyme push, which is not served: called members only. */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
