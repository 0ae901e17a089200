package com.bytedance.trae.conversation.fileupload

import java.util.Base64

/** A resource the store keeps encoded (Base64 text) comes back as its bytes. */
fun decodeContent(data: ByteArray): ByteArray = Base64.getMimeDecoder().decode(data)
