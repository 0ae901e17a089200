/*
 * Shared string keys and limits for push notifications: bundle keys, the event name and parameter
 * keys for reporting a reminder result, and GIF notification values.
 */
package com.bytedance.notification;

/**
 * Interface fields are implicitly public static final, so the members declared without those
 * modifiers are still public constants.
 */
public interface Constants {
    public static final String NOTIFICATION_TAG = "tag";
    public static final String NOTIFICATION_ID = "id";
    static final String NOTIFICATION_BUTTON_CLICK = "bdpush_notification_button_click";
    static final String NOTIFICATION_OPEN_APP = "open_app";
    public static final String BUNDLE_FROM_BANNER_NOTIFICATION = "from_banner_notification";
    public static final String NOTIFICATION_BUTTON_INFO = "button_info";
    /**
     * As an ARGB int, 0 has alpha 0, so the colour is fully transparent.
     */
    public static final int DEFAULT_TEXT_COLOR = 0;// default transparent
    public static final int UNKNOWN_COLOR = -1;

    static final String EVENT_NAME_REMINDER_RESULT = "bdpush_reminder_result";

    public static final String EVENT_PARAMS_KEY_REMINDER_TYPE = "reminder_type";
    public static final String EVENT_PARAMS_KEY_RESULT = "result";
    public static final String EVENT_PARAMS_KEY_ERROR_MSG = "error_msg";
    /**
     * Same string as NOTIFICATION_ID, so both keys address the same entry in any map that holds
     * both.
     */
    public static final String EVENT_PARAMS_KEY_MSG_ID = "id";

    static final int NOTIFICATION_STRIP_REMOTEVIEW_SIZE_BYTES = 5000000;
    static final String NOTIFICATION_GIF_POSITION_BOTTOM = "bottom";
    static final int NOTIFICATION_GIF_FRAME_INTERVAL = 200;
    static final int NOTIFICATION_GIF_MAX_PIXEL_SIZE = 200;





}
