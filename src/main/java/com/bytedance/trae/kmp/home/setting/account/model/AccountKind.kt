/*
 * Lists three account kinds; only PublicCloud starts with commercial data NotLoaded.
 */
package com.bytedance.trae.kmp.home.setting.account.model

enum class AccountKind {
    PublicCloud,
    ByteCloud,
    Enterprise,
}
