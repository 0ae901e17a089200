/*
 * Supplies FeedbackMediaSession objects through create; as a fun interface, a lambda can implement
 * it.
 */
package com.bytedance.trae.kmp.home.setting.feedback

fun interface FeedbackMediaSessionFactory {
    fun create(): FeedbackMediaSession
}
