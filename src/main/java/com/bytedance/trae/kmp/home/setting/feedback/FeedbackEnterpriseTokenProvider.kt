/*
 * Functional interface supplying an enterprise token string on demand, so a lambda can implement
 * it.
 */
package com.bytedance.trae.kmp.home.setting.feedback

fun interface FeedbackEnterpriseTokenProvider {
    fun token(): String
}
