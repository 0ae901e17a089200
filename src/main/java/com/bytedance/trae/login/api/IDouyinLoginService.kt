/*
 * Starts the third-party authorization from an activity; the outcome arrives through the
 * IAccountCallback.
 */
package com.bytedance.trae.login.api

import android.app.Activity

/** Signs in through Douyin's authorization, found through the service locator. */
interface IDouyinLoginService {
    fun authorize(activity: Activity, callback: IAccountCallback, authFrom: String?)
}
