package com.bytedance.android.sdk.bdticketguard;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

final class TryInitSuspendContinuation extends ContinuationImpl {
    // State slots read and written by tryInitSuspend$suspendImpl.
    Object L$0;
    Object L$1;
    Object L$2;
    int label;
    Object result;
    final TicketGuardManager manager;

    TryInitSuspendContinuation(TicketGuardManager manager, Continuation continuation) {
        super(continuation);
        this.manager = manager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The high bit marks a resumption of the existing state machine.
        label |= Integer.MIN_VALUE;
        // The method is re-entered with null arguments, so on resumption its state must come from
        // this continuation, not the parameters.
        return TicketGuardManager.tryInitSuspend$suspendImpl(manager, null, null, this);
    }
}
