/*
 * Maps the contact resource kinds user and chat to and from their serialized strings.
 */
package com.bytedance.trae.kmp.home.automation.data

enum class AutomationLarkContactResourceType(val wireValue: String) {
    User("user"),
    Chat("chat");

    companion object {
        fun fromWireValue(value: String?): AutomationLarkContactResourceType? {
            // Null or unknown strings return null.
            return entries.firstOrNull { it.wireValue == value }
        }
    }
}
