/*
 * Logs on every onResume, not only the first, so returning to the fragment logs again. The message
 * names the concrete subclass.
 */
package com.bytedance.trae.common.fragment

import androidx.fragment.app.Fragment
import com.bytedance.trae.utils.logger.FLogger

/** A fragment that logs each time its page is entered, unless [autoLogEnterPage] says no. */
abstract class TraceFragment : Fragment() {
    protected open fun autoLogEnterPage(): Boolean = true

    override fun onResume() {
        super.onResume()
        if (autoLogEnterPage()) {
            FLogger.i("TraceFragment", "enter page ${javaClass.simpleName}")
        }
    }
}
