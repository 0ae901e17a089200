/*
 * Init tasks keyed by type string, with getTaskByType mapping a string back to its task.
 */
package com.bytedance.android.sdk.bdticketguard.init

enum class InitTask(val type: String) {
    InitTee("tee"),
    InitRee("ree"),
    InitEncryption("encryption");

    companion object {
        private val statusMap = values().associateBy(InitTask::type)
        /**
         * The match is exact, so an unknown or differently cased type gives null.
         */
        fun getTaskByType(type: String): InitTask? = statusMap[type]
    }
}
