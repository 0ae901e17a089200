/*
 * Keeps the privacy consent flag in private shared preferences and announces agreement with a
 * broadcast limited to this package. A process that starts before consent calls registerReceiver.
 * Then agree writes the flag and broadcasts, and the receiver unregisters itself and calls the
 * application's onPrivacyAgreed. isPrivacyProcess recognises the consent process by the suffix on
 * its process name.
 */
package com.bytedance.trae.home.privacy

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.bytedance.trae.MainApplication

/**
 * The user's privacy consent, kept across starts. Agreeing is announced by a broadcast inside the
 * app, so every process that started without consent (and registered the receiver) goes on with
 * its launch.
 */
object PrivacyManager {

    const val TERMS_URL = "https://www.product.example/terms-of-service"
    const val PRIVACY_URL = "https://www.product.example/privacy-policy"

    private const val PREFS_NAME = "privacy_consent"
    private const val KEY_AGREED = "privacy_agreed"
    private const val PRIVACY_PROCESS_SUFFIX = ":privacy"

    /**
     * The action includes the package name, so a package a.b listens for a.b.PRIVACY_AGREED.
     */
    private fun action(context: Context) = "${context.packageName}.PRIVACY_AGREED"

    fun isPrivacyAgreed(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false)

    fun agree(context: Context) {
        // commit writes synchronously, so the flag is stored before the broadcast goes out and a
        // receiver that checks isPrivacyAgreed sees true.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).commit()
        context.sendBroadcast(Intent(action(context)).setPackage(context.packageName))
    }

    fun isPrivacyProcess(): Boolean = Application.getProcessName()?.endsWith(PRIVACY_PROCESS_SUFFIX) == true

    fun registerReceiver(context: Context) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, intent: Intent) {
                // The receiver unregisters on its first delivery, so one registration continues
                // the launch once; it unregisters through the same context it was registered with.
                context.unregisterReceiver(this)
                (receiverContext.applicationContext as? MainApplication)?.onPrivacyAgreed()
            }
        }
        // RECEIVER_NOT_EXPORTED accepts only this app's broadcasts, which matches the setPackage
        // call in agree.
        ContextCompat.registerReceiver(context, receiver, IntentFilter(action(context)), ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
