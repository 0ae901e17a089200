/*
 * Gson writes Name and Avatar; both default to null, which Gson's default settings leave out of
 * the output.
 */
package com.bytedance.trae.login.enterprise

import com.google.gson.annotations.SerializedName

data class SetUserInfoRequest(
    @SerializedName("Name")
    val name: String? = null,
    @SerializedName("Avatar")
    val avatar: String? = null
)
