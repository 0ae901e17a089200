package com.bytedance.trae.network

/**
 * Holds a single handler that is invoked when the intranet is reported as
 * unreachable.
 *
 * A plain object with a volatile handler: registering a new handler replaces
 * the previous one.
 */
object IntranetDisconnectNotifier {
    @Volatile
    private var handler: (() -> Unit)? = null

    /** Register the callback run by [notifyUnreachable]. */
    fun setHandler(handler: () -> Unit) {
        this.handler = handler
    }

    /**
     * Signal that the intranet is unreachable. Invokes the registered handler on
     * the calling thread; does nothing if no handler is registered.
     */
    fun notifyUnreachable() {
        // Reads the volatile field once, so the null check and the invocation always use the same
        // handler even during concurrent setHandler.
        handler?.invoke()
    }
}
