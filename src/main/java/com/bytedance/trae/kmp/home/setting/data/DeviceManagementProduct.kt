/*
 * Closed set of two product kinds that a managed device can belong to.
 */
package com.bytedance.trae.kmp.home.setting.data

enum class DeviceManagementProduct {
    Work,
    Ide,
}
