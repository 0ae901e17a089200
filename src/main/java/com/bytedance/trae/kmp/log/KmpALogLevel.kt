/*
 * Four severities an entry can carry, from Debug to Error.
 */
package com.bytedance.trae.kmp.log

enum class KmpALogLevel {
    Debug,
    Info,
    Warn,
    Error,
}
