package com.bytedance.trae.conversation.network

/** Task templates: counts the tasks sent, so templates can be offered by use. */
object TaskTemplateRepository {
    @Volatile
    var sentTaskCount: Int = 0
        private set

    fun add(count: Int) {
        sentTaskCount += count
    }
}
