/*
 * Declares a callback that receives crash text, which may be null.
 */
package com.bytedance.trae.apm.api

interface ICrashCallback {

    fun onCrash(crash: String?)

}
