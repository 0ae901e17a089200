/*
 * Constants for the praise dialog: int result codes and sentinel ids, package names of app-store
 * clients, a store comment deep-link prefix, a minimum store version code, and the string keys
 * used to pass dialog appearance options such as texts, sizes, colors and background resources.
 */
package com.bytedance.praisedialoglib;

/**
 * All members are static final primitives or string literals, so they are compile-time constants
 * inlined into callers; changing a value needs every user recompiled. SETTING_SWITCH_CLOSE and
 * INVALID_RESOURCE are both -1, so a bare -1 cannot tell them apart.
 */
public class PraiseDialogConstant {

    /**
     * switch settings condition close
     */
    public static final int SETTING_SWITCH_CLOSE = -1;
    /**
     * show PraiseDialog
     */
    public static final int SHOW_DIALOG = 100;

    /**
     * empty id
     */
    public static final int DEFAULT_ID = 0;

    /**
     * invalid resource id
     */
    public static final int INVALID_RESOURCE = -1;


    /**
     * Package names of app-store client apps, one constant per store client.
     */
    public static final String HUAWEI_APP_STORE_PKG_NAME = "com.huawei.appmarket";
    public static final String VIVO_APP_STORE_PKG_NAME = "com.bbk.appstore";
    public static final String XIAOMI_APP_STORE_PKG_NAME = "com.xiaomi.market";
    public static final String HEYTAP_APP_STORE_PKG_NAME = "com.heytap.market";
    public static final String OPPO_APP_STORE_PKG_NAME = "com.oppo.market";
    public static final String GOOGLE_PLAY_STORE = "com.android.vending";
    /**
     * Unlike its neighbours this names a services package rather than a store client.
     */
    public static final String GOOGLE_PLAY_SERVICE = "com.google.android.gms";
    public static final String SAMSUNG_APP_STORE_PKG_NAME = "com.sec.android.app.samsungapps";

    // 提示语的跳转链接
    public static final String COMMENT_DEEPLINK_PREFIX = "oaps://mk/developer/comment?pkg=";

    /**
     * Key string "from"; as with the dialog parameter keys below, its spelling must match exactly
     * wherever the value is read back.
     */
    public static final String FROM = "from";

    // support min mk version code
    public static final int SUPPORT_MK_VERSION = 84000;


    //弹窗参数 key
    //背景资源ID
    public static final String BACKGROUND_RES = "back_ground_res";
    //中间图片资源ID
    public static final String MIDDLE_IMAGE_RES = "middle_image_res";
    //标题文字
    public static final String MAIN_TITLE_TEXT = "main_title_text";
    //标题文字大小
    public static final String MAIN_TITLE_TEXT_SIZE = "main_title_text_size";
    //标题文字颜色
    public static final String MAIN_TITLE_TEXT_COLOR = "main_title_text_color";
    //副标题文字
    public static final String SECOND_TITLE_TEXT = "second_title_text";
    //副标题文字大小
    public static final String SECOND_TITLE_TEXT_SIZE = "second_tile_text_size";
    //副标题文字颜色
    public static final String SECOND_TITLE_TEXT_COLOR = "second_title_text_color";
    //确定按钮文字
    public static final String POSITIVE_BTN_TEXT = "positive_btn_text";
    //确定按钮文字背景
    public static final String POSITIVE_BTN_TEXT_BG = "positive_btn_text_bg";
    //确定按钮文字大小
    public static final String POSITIVE_BTN_TEXT_SIZE = "positive_btn_text_size";
    //确定按钮文字颜色
    public static final String POSITIVE_BTN_TEXT_COLOR = "positive_btn_text_color";
    //否定按钮文字
    public static final String NEGATIVE_BTN_TEXT = "negative_btn_text";
    //否定按钮文字背景
    public static final String NEGATIVE_BTN_TEXT_BG = "negative_btn_text_bg";
    //否定按钮文字大小
    public static final String NEGATIVE_BTN_TEXT_SIZE = "negative_btn_text_size";
    //否定按钮文字颜色
    public static final String NEGATIVE_BTN_TEXT_COLOR = "negative_btn_text_color";
}
