/*
 * Shared constants for visitor sessions: the session id key, the token field holding the real aid,
 * and passport endpoint paths.
 */
package com.bytedance.sdk.account.visitor

object VisitorConstants {
    // 游客session
    const val VISITOR_SESSION_ID = "x-tt-visitor-session-id"

    // visitorToken中的真实aid
    const val KEY_REAL_AID = "real_aid"

    const val PATH_PASSPORT_VISITOR_USER_LOGIN = "/passport/visitor_user/login/"
    const val PATH_PASSPORT_VISITOR_USER_TOKEN_BEAT = "/passport/visitor_user/token/beat/"

}
