/*
 * Waits for the managed prompts result, with a timeout, and then holds the caller until the
 * activity is resumed, so the result is acted on only while the screen is in the foreground. Each
 * turn of the wait registers a one-shot lifecycle observer, which is removed on ON_RESUME or when
 * the coroutine is cancelled.
 */
package com.bytedance.trae.conversation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 等待托管 Prompt 结果。
 *
 * @return true = 托管结果已返回；false = 超时兜底。
 */
private suspend fun ConversationActivity.resolveManagedPromptsBlocking(): Boolean =
    getManagedPromptApi().awaitManagedPrompts(
        timeoutMs = ConversationConstants.MANAGED_PROMPTS_TIMEOUT_MS
    )

/**
 * 等待托管 Prompt 结果，且宿主页面处于 RESUMED 状态。
 */
internal suspend fun ConversationActivity.resolveManagedPromptsWhileResumed(): Boolean {
    val promptsReady = resolveManagedPromptsBlocking()
    // This is a loop rather than a single wait because the state is checked again after each
    // resume. The prompt result is kept, however long the wait lasts.
    while (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val observer = object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_RESUME && continuation.isActive) {
                        runCatching {
                            lifecycle.removeObserver(this)
                        }
                        continuation.resume(Unit)
                    }
                }
            }
            continuation.invokeOnCancellation {
                runCatching {
                    lifecycle.removeObserver(observer)
                }
            }
            // If adding the observer throws, the failure is rethrown at the suspension point
            // instead of leaving the coroutine suspended with nothing to resume it.
            runCatching {
                lifecycle.addObserver(observer)
            }.onFailure { throwable ->
                if (continuation.isActive) {
                    continuation.resumeWithException(throwable)
                }
            }
        }
    }
    return promptsReady
}
