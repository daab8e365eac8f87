/*
 * String keys for saved app data and flags: login phone and password, first-open and guide-shown
 * markers, the introduction-shown flag, voice and vibrate settings, helper question count and last
 * image-cache clear time. Data is found by the exact string, so changing a value makes anything
 * written under the old string unreachable.
 */
package com.pellaro.aoao;

public class AttrKeys {

    // application使用
    public static final String ENTRY_ATTR_DATA = "entryAttrData";
    public static final String USER_PHONE_KEY = "userPhone";
    public static final String USER_PASSWORD_KEY = "userPassword";

    // 异人群落参数 yrql
    public static final String YRQL_ATTR_DATA = "yrqlAttrData";
    public final static String YRQL_FIRST_OPEN = "yrqlFirstOpen";

    // 新手提示标识 guide
    public final static String GUIDE_MSG_SHOWN = "guideMsgShown";
    public final static String GUIDE_YRQL_SHOWN = "guideYrqlShown";
    public final static String GUIDE_HOME_SHOWN = "guideHomeShown";


    // 启动页面使用
    public final static String INTRODUCE_HAS_SHOW = "introduceHasShow";

    // 系统设置
    public final static String SYS_SET_UP_VOICE = "sysSetupVoice";
    public final static String SYS_SET_UP_VIBRATE = "sysSetupVibrate";

    public final static String SYS_SET_UP_VOICE_BTN = "sysSetupVoiceBtn";


    // 系统测试机器人提示问题次数
    public final static String SYS_HELPER_ASK_TIMES = "sysHelperAskTimes";

    // 上次清空图片缓存时间
    public final static String LAST_CLEAR_IMG_CACHE_TIME = "lastClearImgCachTime";


}
