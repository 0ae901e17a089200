/*
 * A two-valued tag, Cloud or Local, with no behaviour of its own.
 */
package com.bytedance.trae.kmp.home.automation.data

enum class AutomationTaskSource {
    Cloud,
    Local
}
