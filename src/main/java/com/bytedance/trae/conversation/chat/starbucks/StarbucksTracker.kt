/*
 * Holds the analytics event names for the promotion and the allowed values for their single
 * parameter. Each track method sends exactly one event through IApplog.reportEvent. Three of them
 * send only the event name, and the other seven attach a JSONObject with one key. The nested
 * constant objects supply the values callers pass for those keys: Position for "position", the two
 * ButtonType groups for "button_type", ShareSource for "source", ShareType for "share_type" and
 * PermissionResult for "permission_result". @JvmStatic lets Java code call each method on the
 * class without going through INSTANCE.
 */
package com.bytedance.trae.conversation.chat.starbucks

import com.bytedance.trae.applog.api.IApplog

import kotlin.jvm.JvmStatic

object StarbucksTracker {

    /**
     * Event names as sent to IApplog; each track method below uses exactly one of them.
     */
    object Event {
        const val HOME_ENTRY_SHOW = "starbucks_home_entry_show"
        const val HOME_ENTRY_CLICK = "starbucks_home_entry_click"
        const val CHAT_BANNER_SHOW = "starbucks_chat_banner_show"
        const val CHAT_BANNER_CLICK = "starbucks_chat_banner_click"
        const val COUPON_MODAL_SHOW = "starbucks_coupon_modal_show"
        const val COUPON_MODAL_CLICK = "starbucks_coupon_modal_click"
        const val SHARE_BUTTON_CLICK = "starbucks_share_button_click"
        const val SHARE_TYPE_SELECT = "starbucks_share_type_select"
        const val SHARE_SAVE_IMAGE_CONFIRM = "starbucks_share_save_image_confirm"
        const val SHARE_PERMISSION_SELECT = "starbucks_share_permission_select"
    }

    /**
     * Values for the "position" key used by the two home-entry events.
     */
    object Position {
        const val NEW_SESSION = "new_session"
        const val TASK_MANAGE = "task_manage"
    }

    /**
     * Values for the "button_type" key of the chat-banner click event.
     */
    object BannerButtonType {
        const val RECEIVE_NOW = "receive_now"
        const val NO_REMIND = "no_remind"
    }

    /**
     * Values for the "button_type" key of the coupon-modal click event.
     */
    object CouponButtonType {
        const val VIEW_NOW = "view_now"
        const val VIEW_LATER = "view_later"
    }

    object ShareSource {
        const val INSIDE = "inside"
        const val OUTSIDE = "outside"
    }

    /**
     * Values for the "share_type" key; the save-image confirmation is reported as its own event.
     */
    object ShareType {
        const val WECHAT = "wechat"
        const val COPY_LINK = "copy_link"
        const val SAVE_IMAGE = "save_image"
    }

    object PermissionResult {
        const val ALLOW = "allow"
        const val DENY = "deny"
    }

    @JvmStatic
    fun trackHomeEntryShow(position: String) {
        // Builds a new JSONObject on every call; put returns that same object, so the one-key
        // payload can be passed inline.
        IApplog.reportEvent(Event.HOME_ENTRY_SHOW, org.json.JSONObject().put("position", position))
    }

    @JvmStatic
    fun trackHomeEntryClick(position: String) {
        IApplog.reportEvent(Event.HOME_ENTRY_CLICK, org.json.JSONObject().put("position", position))
    }

    @JvmStatic
    fun trackChatBannerShow() {
        // Uses the reportEvent form that takes only an event name, so this event carries no
        // parameters.
        IApplog.reportEvent(Event.CHAT_BANNER_SHOW)
    }

    @JvmStatic
    fun trackChatBannerClick(buttonType: String) {
        IApplog.reportEvent(Event.CHAT_BANNER_CLICK, org.json.JSONObject().put("button_type", buttonType))
    }

    @JvmStatic
    fun trackCouponModalShow() {
        IApplog.reportEvent(Event.COUPON_MODAL_SHOW)
    }

    @JvmStatic
    fun trackCouponModalClick(buttonType: String) {
        IApplog.reportEvent(Event.COUPON_MODAL_CLICK, org.json.JSONObject().put("button_type", buttonType))
    }

    @JvmStatic
    fun trackShareButtonClick(source: String) {
        IApplog.reportEvent(Event.SHARE_BUTTON_CLICK, org.json.JSONObject().put("source", source))
    }

    @JvmStatic
    fun trackShareTypeSelect(shareType: String) {
        IApplog.reportEvent(Event.SHARE_TYPE_SELECT, org.json.JSONObject().put("share_type", shareType))
    }

    @JvmStatic
    fun trackShareSaveImageConfirm() {
        IApplog.reportEvent(Event.SHARE_SAVE_IMAGE_CONFIRM)
    }

    @JvmStatic
    fun trackSharePermissionSelect(permissionResult: String) {
        // The value is passed through unchecked, so callers should pass PermissionResult.ALLOW or
        // DENY.
        IApplog.reportEvent(Event.SHARE_PERMISSION_SELECT, org.json.JSONObject().put("permission_result", permissionResult))
    }
}
