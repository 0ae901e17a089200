/*
 * Reports the last start state; cold launch means state 0, so the default -1 yields false.
 */
package com.bytedance.trae.platform.api

interface ISdkAppStart {

    fun getLastStartState(): Int {
        return -1
    }

    fun isColdLaunch(): Boolean {
        return getLastStartState() == 0
    }

}
