/*
 * Turns login account changes into feedback draft transitions. initialize binds to one account
 * gateway, records the current account and registers a status listener. Both the listener
 * callbacks and coordinator() compare the account in use against the remembered one and pass
 * (previous, current) to the transition handler. The receipt that comes back is stored as the
 * latest one, which awaitLatestTransition waits on. shutdown and resetForTest unregister the
 * listener and clear all state. Every method that changes state is synchronized on the object.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import com.bytedance.trae.kmp.home.setting.feedback.FeedbackAccount
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackDomainObserver
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackDraftCoordinator
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackDraftTransitionReceipt
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackIdentity
import com.bytedance.trae.kmp.home.setting.feedback.NoopFeedbackDomainObserver
import com.bytedance.trae.login.api.AccountStatus
import com.bytedance.trae.login.api.IAccountStatusListener
import com.bytedance.trae.login.api.ILoginService

internal object AndroidFeedbackDraftLifecycle {
    private var gateway: AccountGateway? = null
    private var previousAccount: FeedbackAccount? = null
    private var transitionHandler:
        ((FeedbackAccount?, FeedbackAccount?) -> FeedbackDraftTransitionReceipt)? =
        null
    /**
     * Volatile because awaitLatestTransition reads this without taking the object's lock.
     */
    @Volatile
    private var latestTransition: FeedbackDraftTransitionReceipt? = null

    private val listener = IAccountStatusListener { status, _ ->
        onAccountStatusChanged(status)
    }

    /**
     * Binds the real login service and sends each transition to the shared provider lifecycle with
     * a no-op observer.
     */
    fun initialize(loginService: ILoginService) {
        initialize(LoginServiceAccountGateway(loginService)) { previous, current ->
            AndroidFeedbackDraftProvider.lifecycle.onAccountTransition(
                oldAccount = previous,
                newAccount = current,
                observer = NoopFeedbackDomainObserver
            )
        }
    }

    @Synchronized
    internal fun initialize(
        gateway: AccountGateway,
        onTransition: (
            FeedbackAccount?,
            FeedbackAccount?
        ) -> FeedbackDraftTransitionReceipt
    ) {
        // Later calls are ignored, even with a different gateway or handler, until shutdown or
        // resetForTest clears the binding.
        if (this.gateway != null) return
        this.gateway = gateway
        // The snapshot is taken before the listener is registered, so the first login event is
        // compared against the account present at initialization.
        previousAccount = gateway.currentAccount()
        transitionHandler = onTransition
        gateway.register(listener)
    }

    @Synchronized
    internal fun resetForTest() {
        gateway?.unregister(listener)
        gateway = null
        previousAccount = null
        transitionHandler = null
        latestTransition = null
    }

    @Synchronized
    fun shutdown() {
        gateway?.unregister(listener)
        gateway = null
        previousAccount = null
        transitionHandler = null
        latestTransition = null
        AndroidFeedbackDraftProvider.shutdown()
    }

    /**
     * Waits only for the receipt stored when this is called, and returns at once if no transition
     * has happened yet.
     */
    suspend fun awaitLatestTransition() {
        latestTransition?.await()
    }

    internal fun coordinator(observer: FeedbackDomainObserver):
        FeedbackDraftCoordinator {
        val coordinator = AndroidFeedbackDraftProvider.lifecycle.coordinator(observer)
        // The coordinator is built first, then the remembered account is reconciled with the
        // gateway's current one, so an account change not seen through the listener still produces
        // a transition.
        reconcileCurrentAccount()
        return coordinator
    }

    @Synchronized
    private fun onAccountStatusChanged(status: AccountStatus) {
        val boundGateway = gateway ?: return
        val onTransition = transitionHandler ?: return
        when (status) {
            AccountStatus.LOGGED_IN -> {
                val current = boundGateway.currentAccount()
                // A login whose account yields no identity is ignored and leaves previousAccount
                // as it was.
                if (FeedbackIdentity.from(current) == null) return
                val previous = previousAccount
                previousAccount = current
                latestTransition = onTransition(previous, current)
            }
            AccountStatus.LOGGED_OUT -> {
                // The current account is used if it has an identity, otherwise the remembered one;
                // if neither has one, the handler receives (null, null).
                val logoutAccount = boundGateway.currentAccount()
                    .takeIf { FeedbackIdentity.from(it) != null }
                    ?: previousAccount?.takeIf { FeedbackIdentity.from(it) != null }
                previousAccount = null
                latestTransition = onTransition(logoutAccount, null)
            }
            AccountStatus.LOGGED_FAIL -> Unit
        }
    }

    @Synchronized
    private fun reconcileCurrentAccount() {
        val boundGateway = gateway ?: return
        val onTransition = transitionHandler ?: return
        val current = boundGateway.currentAccount()
        val currentIdentity = FeedbackIdentity.from(current) ?: return
        // Same identity means no transition: remembered A with current A does nothing, while
        // remembered null with current A fires (null, A).
        if (currentIdentity == previousAccount?.let(FeedbackIdentity::from)) return
        val previous = previousAccount
        previousAccount = current
        latestTransition = onTransition(previous, current)
    }

    /**
     * Lets initialize run against sources other than ILoginService.
     */
    internal interface AccountGateway {
        fun currentAccount(): FeedbackAccount
        fun register(listener: IAccountStatusListener)
        fun unregister(listener: IAccountStatusListener)
    }

    private class LoginServiceAccountGateway(
        private val loginService: ILoginService
    ) : AccountGateway {
        override fun currentAccount(): FeedbackAccount = loginService.feedbackAccount()
        override fun register(listener: IAccountStatusListener) {
            loginService.registerAccountStatusChangeListener(listener, false)
        }

        override fun unregister(listener: IAccountStatusListener) {
            loginService.unregisterAccountStatusChangeListener(listener)
        }
    }
}
