package com.bytedance.trae.kmp.artifacts.html

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

// Suspending block that waits for the page readiness result.
internal fun awaitPreviewReady(result: CompletableDeferred<String>): suspend CoroutineScope.() -> String =
  { result.await() }
