/*
 * Defines public string constants and no behaviour or state. Each value is the field name
 * lowercased with the KEY_ prefix removed, for example KEY_NEED_SHORT_URL becomes
 * "need_short_url". Callers use these shared strings instead of repeating literals, and any new
 * key should follow the same naming pattern.
 */
package com.bytedance.ug.sdk.share.impl.constant;

/**
 * All fields are static final String literals, so they are compile-time constants. Java copies
 * their values into each class that reads them, so changing a value needs those classes recompiled
 * too.
 */
public class ShareConfigConstants {
    /**
     * Every value in this class is distinct. A duplicate string would make two constants mean the
     * same key.
     */
    public static final String KEY_DOWNLOAD_SUCCESS_SHARE_DELAY = "download_success_share_delay";
    public static final String KEY_USE_HOST_CLIPBOARD = "use_host_clipboard";
    public static final String KEY_CHECK_ALBUM_IMAGE_NUM = "check_album_image_num";
    public static final String KEY_NEED_SHORT_URL = "need_short_url";
    public static final String KEY_ENABLE_TOKEN = "enable_token";
    public static final String KEY_ENABLE_NEW_TOKEN_RULE = "enable_new_token_rule";
    public static final String KEY_ENABLE_TEXT_TOKEN = "enable_text_token";
    public static final String KEY_DISABLE_TOKEN_ACTIVITIES = "disable_token_activities";
    public static final String KEY_KEEP_OPEN_URL = "keep_open_url";

    public static final String KEY_MEDIA_PARSE_MAX_SIZE = "media_parse_max_size";
    public static final String KEY_MEDIA_PARSE_MAX_TIME = "media_parse_max_time";
    public static final String KEY_ENABLE_ALBUM_PARSE = "enable_album_parse";
    public static final String KEY_ENABLE_QRCODE_PARSE = "enable_qrcode_parse";
    /**
     * "enable_qrcode_parse" is not a substring of "enable_video_qrcode_parse", but both end in
     * "qrcode_parse". Matching on that suffix would catch both keys.
     */
    public static final String KEY_ENABLE_VIDEO_QRCODE_PARSE = "enable_video_qrcode_parse";

    public static final String KEY_ENABLE_GET_SHARE_INFO = "enable_get_share_info";

    public static final String KEY_OPT_IMAGE_TOKEN_SHARE = "opt_image_token_share";

    public static final String KEY_ENABLE_HIDDEN_WATERMARK = "enable_hidden_watermark";
    /**
     * "enable_hidden_watermark" appears inside this key and the next one. Keys must be compared as
     * whole strings, not by containment, or all three would match.
     */
    public static final String KEY_ENABLE_VIDEO_HIDDEN_WATERMARK = "enable_video_hidden_watermark";
    public static final String KEY_ENABLE_LONG_IMAGE_HIDDEN_WATERMARK = "enable_long_image_hidden_watermark";
    /**
     * These two keys are paired only by their names. Nothing here links their values.
     */
    public static final String KEY_VIDEO_HIDDEN_WATERMARK_START_TIME = "video_hidden_watermark_start_time";
    public static final String KEY_VIDEO_HIDDEN_WATERMARK_END_TIME = "video_hidden_watermark_end_time";

    public static final String KEY_HIDE_SAVE_IMAGE_PREVIEW_DIALOG = "hide_save_image_preview_dialog";

    /**
     * 默认活动分享信息地址
     */
    public static final String KEY_DEFAULT_ACT_SHARE_INFO_URL = "default_act_share_info_url";

    public static final String KEY_DEFAULT_TOKEN_ACT_REG = "default_token_act_reg";

    public static final String KEY_DEFAULT_TOKEN_PIC_REG = "default_token_pic_reg";

    /**
     * The three DEFAULT_TOKEN keys share the prefix "default_token_" and differ only in the
     * following segment.
     */
    public static final String KEY_DEFAULT_TOKEN_VIDEO_REG = "default_token_video_reg";

    /**
     * 默认面板
     */
    public static final String KEY_DEFAULT_PANEL_LIST = "default_panel_list";

    /**
     * 图片下载loading弹窗延迟时长
     */
    public static final String KEY_IMAGE_DOWNLOAD_LOADING_DELAY = "image_download_loading_delay";

    /**
     * 是否使能下载loading弹窗点击外部取消能力
     */
    public static final String KEY_ENABLE_DOWNLOAD_DIALOG_CANCEL_TOUCH_OUTSIDE = "enable_download_dialog_cancel_touch_outside";

    /**
     * 是否使能下载loading弹窗取消能力
     */
    public static final String KEY_ENABLE_DOWNLOAD_DIALOG_CANCEL = "enable_download_dialog_cancel";

    /**
     * 保存视频后分享弹窗次数
     */
    public static final String KEY_SAVE_VIDEO_SHARE_DIALOG_TIMES = "save_video_share_dialog_times";
    /**
     * 保存视频后继续分享弹窗次数
     */
    public static final String KEY_SAVE_VIDEO_CONTINUE_SHARE_DIALOG_TIMES = "save_video_continue_share_dialog_times";
}
