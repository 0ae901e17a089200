/*
 * Holds one reading of the route together with its schema version, revision and source.
 */
package com.bytedance.trae.conversation.voice

internal data class VoiceTranscriptionRouteSnapshot(
    val route: VoiceTranscriptionRoute,
    val schemaVersion: Int,
    val revision: String,
    val source: VoiceTranscriptionRouteSource,
)
