/*
 * Optional location data; when present, its name becomes the artifact's last field.
 */
package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.serialization.Serializable

@Serializable
internal data class MySpaceLarkLocationDto(
    val id: String? = null,
    val name: String? = null,
    val kind: String? = null,
)
