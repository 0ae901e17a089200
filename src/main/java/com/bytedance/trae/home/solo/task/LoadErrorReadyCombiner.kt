/*
 * Pairs the load-error flag first with the content-ready flag second.
 */
package com.bytedance.trae.home.solo.task

internal fun loadErrorReadyCombiner(
    loadError: Boolean,
    contentReady: Boolean
): Pair<Boolean, Boolean> = loadError to contentReady
