/*
 * Carries an optional preferred and backup IP for kotlinx serialization.
 */
package com.bytedance.kmp.network

import kotlinx.serialization.Serializable

@Serializable
data class DnsConfigSerializable(
    var prefer_ip: String? = null,
    var backup_ip: String? = null,
)
