/*
 * Lists upload purposes; value and the serialized name match, so Gson and form fields send the
 * same string.
 */
package com.bytedance.trae.conversation.fileupload

import com.google.gson.annotations.SerializedName

/** What an uploaded resource is for; the backend keeps images and remote resources apart. */
enum class BizType(val value: String) {
    @SerializedName("image")
    Image("image"),

    @SerializedName("remote_resource")
    RemoteResource("remote_resource"),
}
