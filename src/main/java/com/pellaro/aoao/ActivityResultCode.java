/*
 * Shared integer codes: request and result codes for the introduction and picture choose, crop and
 * camera steps, plus ids for message context-menu items.
 */
package com.pellaro.aoao;

public class ActivityResultCode {
    public final static int INTRODUCE_RESULT_REQUEST_CODE = 4;

    public final static int MAIN_CHOOSE_PIC_ZOOM = 9;
    // 照片剪切完成
    public final static int MAIN_CHOOSE_PIC_HANDLED = 10;
    // 对拍照图片处理完毕
    public final static int MAIN_CAMERA_PIC_ZOOM = 11;

    public final static int MSG_CONTEXT_MENU_OPEN = 1;

    public final static int MSG_CONTEXT_MENU_COPY = 2;

    public final static int MSG_CONTEXT_MENU_SAVE = 3;

}
