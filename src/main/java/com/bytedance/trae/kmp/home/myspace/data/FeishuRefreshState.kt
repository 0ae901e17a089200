/*
 * Outcomes of a refresh result; Ignore absorbs failed and unrecognized statuses.
 */
package com.bytedance.trae.kmp.home.myspace.data

internal enum class FeishuRefreshState {
    Changed,
    Empty,
    NoPermission,
    NotFoundOrInvalid,
    Ignore,
}
