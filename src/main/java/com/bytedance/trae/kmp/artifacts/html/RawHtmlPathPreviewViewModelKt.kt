/*
 * Derives menu flags: retry only outside Preparing when allowed, and share visible with a target
 * but enabled only once Ready.
 */
@file:JvmName("RawHtmlPathPreviewViewModelKt")

package com.bytedance.trae.kmp.artifacts.html

internal fun rawHtmlPathMenuState(state: RawHtmlPathPreviewState, retryEnabled: Boolean, hasShareTarget: Boolean): RawHtmlPathMenuState = RawHtmlPathMenuState(state !is RawHtmlPathPreviewState.Preparing && retryEnabled, hasShareTarget, hasShareTarget && state is RawHtmlPathPreviewState.Ready)
