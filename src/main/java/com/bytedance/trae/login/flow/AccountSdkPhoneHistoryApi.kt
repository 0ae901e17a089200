/*
 * Declares callback-based listing of saved phone login records and their deletion by phone number.
 */
package com.bytedance.trae.login.flow

interface AccountSdkPhoneHistoryApi {
    fun queryAll(
        onSuccess: (List<RecentPhoneLoginRecord>) -> Unit,
        onError: (Int, String?) -> Unit,
    )

    fun deleteByInfo(
        phoneNumber: String,
        onSuccess: () -> Unit,
        onError: (Int, String?) -> Unit,
    )
}
