/*
 * Keeps the state of the verification in progress in a process-wide singleton. startVerify stores
 * the request and callback before launching the verification activity, so both are set by the time
 * the activity starts. A second startVerify overwrites the first one's request and callback. The
 * screen registers itself through bindVerifyInterface, and release clears all three fields.
 */
package com.bytedance.bdturing.verify

import android.app.Activity
import com.bytedance.bdturing.BdTuringCallback
import com.bytedance.bdturing.BdTuringQaSmsVerifyActivity
import com.bytedance.bdturing.TuringVerifyInterface
import com.bytedance.bdturing.verify.request.AbstractRequest

/**
 * Runs one verification at a time: keeps the request and the caller's callback for the screen it
 * starts, and the screen while it shows.
 */
object RiskControlService {
    var currentRequest: AbstractRequest? = null
        private set
    var resultCallBack: BdTuringCallback? = null
        private set
    private var verifyInterface: TuringVerifyInterface? = null

    /** Shows the request's verification screen; the result goes to callback. */
    fun startVerify(activity: Activity, request: AbstractRequest, callback: BdTuringCallback) {
        currentRequest = request
        resultCallBack = callback
        BdTuringQaSmsVerifyActivity.startActivity(activity)
    }

    fun bindVerifyInterface(verify: TuringVerifyInterface) {
        verifyInterface = verify
    }

    fun release() {
        currentRequest = null
        resultCallBack = null
        verifyInterface = null
    }
}
