/*
 * A single setup call, given the Context that the implementation starts the SDK with.
 */
package com.bytedance.trae.common.security.api

import android.content.Context

/** The security SDK; registered with the ServiceManager. */
interface SecurityService {
    fun msInit(context: Context)
}
