/*
 * Holds string constants used as keys for push-related values. They fall into KEY_ entries,
 * PUSH_KEY_ entries, a pending-deeplink key and a bundle key for the message body.
 */
package com.bytedance.trae.push.api

object PushConst {
    const val KEY_RULE_ID = "rule_id"
    const val KEY_GROUP_ID = "group_id"

    const val KEY_PUSH_TRACK = "track"
    const val KEY_PUSH_MESSAGE_FROM = "push_message_from"
    const val KEY_SENDER = "sender"
    const val KEY_OPEN_METHOD = "open_method"
    const val KEY_PARAM_IS_PUSH = "is_push"
    const val KEY_PARAM_PUSH_CONTENT_TYPE = "push_content_type"
    const val KEY_PUSH_CONTENT_FIR_TYPE = "push_content_fir_type"
    const val KEY_PUSH_CONTENT_SEC_TYPE = "push_content_sec_type"
    /**
     * These keys are the shorter strings "fir_type" and "sec_type", so they stay distinct from the
     * push_content_fir_type and push_content_sec_type keys above.
     */
    const val KEY_OPEN_URL_FIR_TYPE = "fir_type"
    const val KEY_OPEN_URL_SEC_TYPE = "sec_type"

    const val PUSH_KEY_CONVERSATION_ID = "conversation_id"
    const val PUSH_KEY_IS_FROM_PUSH = "is_from_push"
    const val PUSH_KEY_ENTER_METHOD = "enter_method"
    const val PUSH_KEY_IS_FROM_CUSTOM_PUSH = "is_from_custom_push"

    const val KEY_PENDING_DEEPLINK_SCHEMA = "pending_deeplink_schema"

    const val BUNDLE_MESSAGE_BODY = "push_body"
}
