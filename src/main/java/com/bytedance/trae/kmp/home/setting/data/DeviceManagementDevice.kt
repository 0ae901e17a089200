/*
 * Immutable value describing one managed device, including the product it belongs to.
 */
package com.bytedance.trae.kmp.home.setting.data

data class DeviceManagementDevice(
    val id: String,
    val name: String,
    val model: String,
    val online: Boolean,
    val product: DeviceManagementProduct,
)
