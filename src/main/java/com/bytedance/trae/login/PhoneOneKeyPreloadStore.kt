/*
 * Loads one-key login phone info, one request at a time, and keeps the outcome as an observable
 * state. ensureStarted moves the state to Loading with a fresh request id under the lock, then
 * calls the Loader outside it, which answers through a Callback. A result is applied only while
 * the state is still Loading with that same id, so late or repeated results are dropped. Ready is
 * final, and Failed restarts only when forceRetry is set.
 */
package com.bytedance.trae.login

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 缓存一键登录号码信息与加载状态。
 *
 * 状态机（有限状态机）：
 * Idle -> Loading -> Ready / Failed
 * Failed -> Loading -> Ready / Failed
 */
class PhoneOneKeyPreloadStore(
    private val loader: Loader,
    private val clock: () -> Long = System::currentTimeMillis
) {
    private val lock = Any()
    private val mutableState = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Incremented before each start, so the first request id is 1 and ids never repeat within one
     * store.
     */
    private var nextRequestId: Long = 0L

    /**
     * Returns the new request id, or null when no load starts: while Ready or Loading, or while
     * Failed without forceRetry.
     */
    fun ensureStarted(forceRetry: Boolean = false): Long? {
        val pending = synchronized(lock) {
            when (mutableState.value) {
                is State.Idle -> startRequestLocked()
                is State.Failed -> {
                    if (forceRetry) startRequestLocked() else null
                }

                is State.Ready,
                is State.Loading -> null
            }
        } ?: return null

        // The Loader runs outside the lock, so the lock is not held for the duration of a load.
        try {
            loader.load(
                object : Callback {
                    override fun onSuccess(info: PhoneOneKeyInfo?) {
                        // A null result, a blank maskPhone, or a null or UNKNOWN carrier becomes a
                        // Failed state with the invalid-info code.
                        if (!info.isValid()) {
                            completeFailure(
                                requestId = pending.requestId,
                                errorCode = INVALID_INFO_ERROR_CODE,
                                errorMessage = "Phone info is incomplete"
                            )
                            return
                        }
                        completeSuccess(pending.requestId, requireNotNull(info))
                    }

                    override fun onFailure(errorCode: String?, errorMessage: String?) {
                        completeFailure(pending.requestId, errorCode, errorMessage)
                    }
                }
            )
        } catch (throwable: Throwable) {
            // A synchronous throw from load becomes Failed, using the message or else the class
            // name; the id is still returned below.
            completeFailure(
                requestId = pending.requestId,
                errorCode = LOADER_EXCEPTION_ERROR_CODE,
                errorMessage = throwable.message ?: throwable.javaClass.simpleName
            )
        }

        return pending.requestId
    }

    fun readyInfoOrNull(): PhoneOneKeyInfo? {
        return (state.value as? State.Ready)?.info
    }

    internal fun failLoadingRequest(
        requestId: Long,
        errorCode: String?,
        errorMessage: String?
    ): State.Failed? = completeFailure(requestId, errorCode, errorMessage)

    /**
     * Callers must hold lock; the state becomes Loading before the Loader is invoked.
     */
    private fun startRequestLocked(): State.Loading {
        nextRequestId += 1L
        val loading = State.Loading(
            requestId = nextRequestId,
            startedAt = clock()
        )
        mutableState.value = loading
        return loading
    }

    private fun completeSuccess(requestId: Long, info: PhoneOneKeyInfo) {
        synchronized(lock) {
            // Stale results are dropped: if request 1 was failed and a forced retry started
            // request 2, a late success for 1 finds id 2 and returns.
            val currentState = mutableState.value as? State.Loading ?: return
            if (currentState.requestId != requestId) {
                return
            }
            mutableState.value = State.Ready(
                requestId = requestId,
                info = info,
                durationMs = (clock() - currentState.startedAt).coerceAtLeast(0L)
            )
        }
    }

    private fun completeFailure(
        requestId: Long,
        errorCode: String?,
        errorMessage: String?
    ): State.Failed? {
        synchronized(lock) {
            // Returns null and changes nothing when the state is not this request's Loading state.
            val currentState = mutableState.value as? State.Loading ?: return null
            if (currentState.requestId != requestId) {
                return null
            }
            return State.Failed(
                requestId = requestId,
                errorCode = errorCode,
                errorMessage = errorMessage,
                durationMs = (clock() - currentState.startedAt).coerceAtLeast(0L)
            ).also { failedState ->
                mutableState.value = failedState
            }
        }
    }

    sealed interface State {
        data object Idle : State

        data class Loading(
            val requestId: Long,
            val startedAt: Long
        ) : State

        data class Ready(
            val requestId: Long,
            val info: PhoneOneKeyInfo,
            val durationMs: Long
        ) : State

        data class Failed(
            val requestId: Long,
            val errorCode: String?,
            val errorMessage: String?,
            val durationMs: Long
        ) : State
    }

    interface Loader {
        fun load(callback: Callback)
    }

    interface Callback {
        fun onSuccess(info: PhoneOneKeyInfo?)
        fun onFailure(errorCode: String?, errorMessage: String?)
    }

    private companion object {
        const val INVALID_INFO_ERROR_CODE = "invalid_phone_info"
        const val LOADER_EXCEPTION_ERROR_CODE = "phone_info_loader_exception"
    }
}

private fun PhoneOneKeyInfo?.isValid(): Boolean {
    return this != null && !maskPhone.isNullOrBlank() && carrier != null && carrier != PhoneOneKeyPlatform.UNKNOWN
}
