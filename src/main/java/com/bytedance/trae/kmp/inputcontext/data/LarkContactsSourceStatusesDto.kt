/*
 * Holds one optional status string per contact source; keys missing from the payload decode as
 * null, and the avatar status reads the snake_case key people_avatar.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LarkContactsSourceStatusesDto(
    val recent: String? = null,
    val people: String? = null,
    val groups: String? = null,
    val mute: String? = null,
    @SerialName("people_avatar")
    val peopleAvatar: String? = null,
)
