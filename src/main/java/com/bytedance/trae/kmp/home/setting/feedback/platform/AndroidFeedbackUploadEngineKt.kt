package com.bytedance.trae.kmp.home.setting.feedback.platform

import java.net.URI

internal fun baseUrlOf(url: String): String {
    val uri = URI(url)
    return URI(uri.scheme, null, uri.host, uri.port, "/", null, null).toString()
}
