package com.bytedance.trae.kmp.home.setting.data

import com.bytedance.trae.kmp.host.KmpHostInfo
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The unread count of the account's site messages, read from the server on each refresh. */
class DefaultNotificationRepository(
    private val httpClient: KmpHttpClient,
    private val hostInfo: KmpHostInfo,
) : NotificationRepository {
    private val mutableUnreadCount = MutableStateFlow(0)
    override val unreadCount: StateFlow<Int> = mutableUnreadCount.asStateFlow()

    /** A failed request keeps the last count; a signed-out host has nothing unread. */
    override suspend fun refresh() {
        if (!hostInfo.isLoggedIn) {
            mutableUnreadCount.value = 0
            return
        }
        val result = httpClient.getResult(
            hostType = KmpHostType.Ai,
            path = UNREAD_COUNT_PATH,
            deserializer = KmpBusinessResponse.serializer(UnreadCountDto.serializer()),
        )
        val count = result.data?.takeIf { result.error == null && it.code == 0L }?.data?.unreadCount ?: return
        mutableUnreadCount.value = count.coerceAtLeast(0)
    }

    @Serializable
    private data class UnreadCountDto(@SerialName("unread_count") val unreadCount: Int = 0)

    private companion object {
        const val UNREAD_COUNT_PATH = "/api/remote/v1/site_messages/unread_count"
    }
}
