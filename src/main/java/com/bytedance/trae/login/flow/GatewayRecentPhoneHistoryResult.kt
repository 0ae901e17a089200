/*
 * Recent phone history is either a loaded list of numbers or one shared unavailable case with no
 * data.
 */
package com.bytedance.trae.login.flow

sealed interface GatewayRecentPhoneHistoryResult {
    data class Loaded(
        val phoneNumbers: List<RecentPhoneNumber>,
    ) : GatewayRecentPhoneHistoryResult

    data object Unavailable : GatewayRecentPhoneHistoryResult
}
