/*
 * Gives suspending access to stored recent phone logins, with deletion per number.
 */
package com.bytedance.trae.login.flow

interface RecentPhoneHistoryStore {
    suspend fun load(): List<RecentPhoneLoginRecord>
    suspend fun delete(phoneNumber: String): Boolean
}
