package com.bytedance.trae.im.model

import com.google.gson.annotations.SerializedName

/** A preview a turn produced: a web address or a file path. */
data class PreviewData(@SerializedName("preview_url") val previewUrl: String? = null)
