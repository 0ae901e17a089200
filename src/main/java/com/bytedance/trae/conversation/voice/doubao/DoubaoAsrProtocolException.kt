/*
 * Signals a bad protocol frame; IllegalArgumentException handlers also catch it.
 */
package com.bytedance.trae.conversation.voice.doubao

class DoubaoAsrProtocolException(message: String, cause: Throwable? = null) :
    IllegalArgumentException(message, cause)
