/*
 * Declares a callback that receives a settings JSON object, which may be null.
 */
package com.bytedance.salamander.anniex

import org.json.JSONObject

interface ISettingsListener {
    fun onSettingsReady(settings: JSONObject?)
}
