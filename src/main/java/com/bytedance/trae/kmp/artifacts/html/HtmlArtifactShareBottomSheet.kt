/*
 * Decodes a share target from a fragment argument Bundle, and yields null when the argument is
 * missing or does not decode.
 */
@file:JvmName("HtmlArtifactShareBottomSheetFragmentKt")

package com.bytedance.trae.kmp.artifacts.html

import android.os.Bundle

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

private const val ARG_SHARE_TARGET_KEY = "html_artifact_share_target"

internal val shareTargetJson = Json { ignoreUnknownKeys = true }

internal fun Bundle.shareTarget(): HtmlArtifactShareTarget? =
    getString(ARG_SHARE_TARGET_KEY)?.let { encoded ->
      runCatching { shareTargetJson.decodeFromString<HtmlArtifactShareTarget>(encoded) }.getOrNull()
    }
