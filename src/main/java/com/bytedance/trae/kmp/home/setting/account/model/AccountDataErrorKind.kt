/*
 * Enumerates kinds of account data error; Network is the only one.
 */
package com.bytedance.trae.kmp.home.setting.account.model

enum class AccountDataErrorKind {
    Network,
}
