/*
 * Gson-mapped data; needAuthorization defaults to false when constructed without arguments.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class CheckAuthorizationData(
    @SerializedName("need_authorization") val needAuthorization: Boolean = false
)
