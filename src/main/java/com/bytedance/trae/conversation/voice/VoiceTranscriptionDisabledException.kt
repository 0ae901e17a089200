/*
 * Message-less IllegalStateException subtype, so catching IllegalStateException also catches it.
 */
package com.bytedance.trae.conversation.voice

class VoiceTranscriptionDisabledException : IllegalStateException()
