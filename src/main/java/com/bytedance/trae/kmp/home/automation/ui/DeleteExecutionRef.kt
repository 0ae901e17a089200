/*
 * Adapts AutomationDetailViewModel.onExecutionDeleted into a one-argument function bound to a
 * given receiver.
 */
package com.bytedance.trae.kmp.home.automation.ui

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

internal class DeleteExecutionRef(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    AutomationDetailViewModel::class.java,
    "onExecutionDeleted",
    "onExecutionDeleted(Ljava/lang/String;)V",
    0,
), Function1<String, Any?> {

    /**
     * The receiver is typed Any? but cast here, so anything other than that view model throws
     * ClassCastException.
     */
    override fun invoke(p0: String) {
        (receiver as AutomationDetailViewModel).onExecutionDeleted(p0)
    }
}
