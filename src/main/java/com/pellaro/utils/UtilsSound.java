/*
 * Declares recording and playback entry points with empty bodies, so each call returns at once.
 */
package com.pellaro.utils;

public class UtilsSound {
    public static void doSoundRecord() {
    }

    public static void doSoundRecordStop() {
    }

    public static void doSoundRecordCancel() {
    }

    public static void doSoundPlay() {
    }

    public static void doSoundPlayStop() {
    }
}
