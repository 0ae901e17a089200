/*
 * Holds the names and JSON keys shared by push signal reporting: the log event and monitor names,
 * the signal names, the report channel flags, and the payload keys and fixed values grouped per
 * signal.
 */
package com.bytedance.push.event.sync;

public interface ISignalReportConstants {

    /**
     * 日志上报事件类名
     */
    String EVENT_NAME_BDPUSH_CLIENT_SIGNAL = "bdpush_client_signal";
    /**
     * 监控事件名
     */
    String MONITOR_NAME_BDPUSH_CLIENT_SIGNAL = "push_monitor_signal_trigger";

    /**
     * 硬件屏幕开启关闭信号
     */
    String SIGNAL_NAME_HW_SCREEN_STATUS = "hw_screen_status";
    /**
     * 当前App是否位于前台
     */
    String SIGNAL_NAME_APP_POSITION = "app_position";
    /**
     * 当前手机铃声的信息
     */
    String SIGNAL_NAME_RINGTONES_INFO = "ringtones_info";
    /**
     * 当前耳机情况
     */
    String SIGNAL_NAME_HEAD_SET_STATUS = "headset_status";
    /**
     * 清除通知
     */
    String SIGNAL_NAME_CLEAR_NOTIFICATION = "clear_notification";
    /**
     * 下拉通知栏
     */
    String SIGNAL_NAME_PULL_DOWN_NOTIFICATION_BAR = "pull_down_notification_bar";
    /**
     * 退出（返回键/Home键）
     */
    String SIGNAL_NAME_USER_EXITS = "user_exits";
    /**
     * 外显设置
     */
    String SIGNAL_NAME_USER_DISPLAY_INFO = "user_display_info";

    /**
     * Channel flags are distinct single bits, so both can be set together as 0x1 | 0x2 = 0x3 and
     * still be tested separately.
     */
    int SIGNAL_TYPE_HTTP = 0x1;
    int SIGNAL_TYPE_APPLOG = 0x2;

    /*********************************json数据中key值****************************************/
    /**
     * 日志版本
     */
    String KEY_EVENT_VERSION = "event_version";
    /**
     * 版本：version
     */
    int VALUE_EVENT_VERSION_V1 = 1;

    /**
     * 触发事件的类型
     */
    String KEY_TRIGGER_SCENE = "trigger_scene";
    /**
     * 客户端的时间
     */
    String KEY_CLIENT_TIME = "client_time";
    /**
     * 设备宽/高
     */
    String KEY_DEVICE_WIDTH = "device_width";
    String KEY_DEVICE_HEIGHT = "device_height";

    //--------------------------------------信号-------------------------------------
    /**
     * 信号名
     */
    String KEY_SIGNAL_NAME = "signal_name";

    // 信号的值: KEY_SCREEN_STATUS_SCREEN_OFF、KEY_SCREEN_STATUS_SCREEN_ON、KEY_SCREEN_STATUS_UNLOCK

    String KEY_SCREEN_STATUS_SCREEN_ON = "screen_on";
    /**
     * These three strings are the full set of screen states defined here; a screen signal carries
     * one of them.
     */
    String KEY_SCREEN_STATUS_SCREEN_OFF = "screen_off";
    String KEY_SCREEN_STATUS_UNLOCK = "unlock";

    /**
     * 额外的信息
     */
    String KEY_EXTRA_INFO = "extra_info";

    /**
     * Distinct key from extra_info, so both can sit in one payload without overwriting each other.
     */
    String KEY_BUSINESS_EXTRA_STRING = "extra_string"; //业务额外值

    /*****************************************清除通知中key值***************************/
    String KEY_MESSAGE = "message";
    /**
     * The value stored under this key is expected to be one of the two constants that follow.
     */
    String KEY_CLEAR_TYPE = "clear_type";
    String CLEAR_TYPE_SINGLE = "single";
    String CLEAR_TYPE_ALL = "all";


    /****************************下拉通知栏**********************************/

    /**
     * 前一个页面，Activity名
     */
    String KEY_LAST_PAGE = "last_page";

    /******************************退出通知*******************************************/

    /**
     * 退出的原因，home和back
     */
    String KEY_REASON = "reason";

    /**
     * home退出
     */
    String EXITS_REASON_HOME = "home";
    /**
     * back退出
     */
    String EXITS_REASON_BACK = "back";

    /********************************外显设置*****************************************/

    /**
     * 图标宽
     */
    String KEY_ICON_WIDTH = "icon_width";
    /**
     * 图标高与位置
     */
    String KEY_ICON_HEIGHT = "icon_height";
    /**
     * Together with width and height, these four keys give the icon's bounds as top, right, bottom
     * and left edges.
     */
    String KEY_ICON_TOP = "icon_top";
    String KEY_ICON_RIGHT = "icon_right";
    String KEY_ICON_BOTTOM = "icon_bottom";
    String KEY_ICON_LEFT = "icon_left";

    /**
     * 系统显示设置group
     */
    String KEY_SYSTEM_DISPLAY = "system_display_setting";

    /**
     * 自动亮度是否开启
     */
    String KEY_DISPLAY_AUTO_BRIGHTNESS = "auto_brightness_enabled";

    String KEY_DISPLAY_BRIGHTNESS = "brightness";

    String KEY_DISPLAY_DARK_MODE = "dark_mode_enabled";

    String KEY_DISPLAY_FONT_SCALE = "font_scale";

    /**
     * App 显示设置group
     */
    String KEY_APP_DISPLAY = "app_display_setting";

    String KEY_DISPLAY_APP_FOLLOW_SYSTEM = "font_follow_system_enabled";

    /**
     * Same string as the system dark mode key, and font_scale below matches too, so system and app
     * values must go in separate group objects or one would overwrite the other under a single
     * JSON key.
     */
    String KEY_DISPLAY_APP_DARK_MODE = "dark_mode_enabled";

    String KEY_DISPLAY_APP_FONT_SCALE = "font_scale";

    /**
     * Large-font and follow-system flags exist only in the app group.
     */
    String KEY_DISPLAY_APP_FONT_LARGE_MODE = "font_large_mode_enabled";
}
