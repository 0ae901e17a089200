/*
 * Lists the account kinds used by TaskAccountKey. They serialize by constant name, so renaming a
 * constant changes the encoded form.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

@Serializable
enum class TaskAccountKind {
    PublicCloud,

    ByteCloud,

    Enterprise,
}
