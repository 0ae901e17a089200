/*
 * Reasons context authorization is needed: a login first, or a grant.
 */
package com.bytedance.trae.conversation.inputcontext

enum class ContextAuthorizationReason {
    LOGIN_REQUIRED,
    GRANT_REQUIRED
}
