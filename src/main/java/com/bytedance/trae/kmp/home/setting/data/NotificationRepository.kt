package com.bytedance.trae.kmp.home.setting.data

import kotlinx.coroutines.flow.StateFlow

interface NotificationRepository {
    /**
     * Being a StateFlow, it always holds a count, and new collectors see the latest value at once.
     */
    val unreadCount: StateFlow<Int>

    suspend fun refresh()
}
