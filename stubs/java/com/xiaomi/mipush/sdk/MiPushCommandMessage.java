/* Plain stand-in for Xiaomi MiPush, which is not served: called members only. */
package com.xiaomi.mipush.sdk;

import java.util.Collections;
import java.util.List;

public class MiPushCommandMessage {
    private final List<String> commandArguments;

    MiPushCommandMessage(String argument) {
        commandArguments = Collections.singletonList(argument);
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
