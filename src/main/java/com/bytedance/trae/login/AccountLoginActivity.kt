/*
 * Acts as MainlandLoginHost: the mainland login fragment drives sign-in and calls back here to
 * show blocking dialogs, toasts and a loading overlay, or to open other screens. Each dialog
 * dismisses itself and then answers exactly once through its callback. The code screen is pushed
 * on the back stack over the login fragment, which is found by tag to receive resend-time updates.
 * Enterprise, Bytecloud and Douyin binding screens all return through one request code, and only
 * RESULT_OK leads home. mainThreadCallback turns account results into main-thread (Boolean,
 * String?) calls for this screen and the binding screens.
 */
package com.bytedance.trae.login

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.bytedance.trae.AppInitReporter
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.login.bytecloud.BytecloudSsoActivity
import com.bytedance.trae.login.enterprise.EnterpriseLoginActivity
import com.bytedance.trae.login.api.IAccountCallback
import com.bytedance.trae.login.api.LoginPlatform
import com.bytedance.trae.login.flow.FailurePresentation
import com.bytedance.trae.login.flow.LoginMethod
import com.bytedance.trae.login.flow.MainlandLoginHost
import com.bytedance.trae.login.fragment.MainlandLoginFragment
import com.bytedance.trae.login.traeauth.ListDevicesResult

/**
 * The login screen: hosts the mainland login fragment and the screens and dialogs it asks for
 * (agreement, verification code, device limit, pending deletion, Douyin phone binding), and opens home once signed in.
 */
class AccountLoginActivity : FragmentActivity(), MainlandLoginHost {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trae_activity_account_login)
        // Only on first creation; after recreation the fragment manager restores the login
        // fragment under LOGIN_TAG.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, MainlandLoginFragment(), LOGIN_TAG)
                .commitNow()
        }
    }

    /**
     * Looked up by tag on each use instead of held, so it follows whatever instance the fragment
     * manager restored; null when none is found.
     */
    private val loginFragment: MainlandLoginFragment?
        get() = supportFragmentManager.findFragmentByTag(LOGIN_TAG) as? MainlandLoginFragment

    override fun showAgreement(method: LoginMethod, callback: MainlandLoginHost.AgreementCallback) {
        val view = layoutInflater.inflate(R.layout.trae_dialog_agreement, null)
        // Not cancelable, so back or an outside tap can't close it without an answer; each button
        // dismisses, then reports.
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        view.findViewById<View>(R.id.btn_agree).setOnClickListener {
            dialog.dismiss()
            callback.onResult(true)
        }
        view.findViewById<View>(R.id.btn_disagree).setOnClickListener {
            dialog.dismiss()
            callback.onResult(false)
        }
        dialog.show()
    }

    override fun showDeviceLimit(
        method: LoginMethod,
        devices: ListDevicesResult,
        contextData: Map<String, Any>,
        callback: MainlandLoginHost.DeviceLimitCallback,
    ) {
        val view = layoutInflater.inflate(R.layout.trae_dialog_device_over_limit, null)
        val list = view.findViewById<LinearLayout>(R.id.rv_devices)
        // A null device list shows an empty list; each device adds one row with its name and OS
        // version.
        devices.devices.orEmpty().forEach { device ->
            val item = layoutInflater.inflate(R.layout.trae_item_device_over_limit, list, false)
            item.findViewById<TextView>(R.id.tv_device_name).text = device.deviceName
            item.findViewById<TextView>(R.id.tv_os_version).text = device.osVersion
            list.addView(item)
        }
        // Same non-cancelable rule: only Continue or Exit answers the callback, with true or
        // false.
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        view.findViewById<View>(R.id.btn_continue).setOnClickListener {
            dialog.dismiss()
            callback.onResult(true)
        }
        view.findViewById<View>(R.id.btn_exit).setOnClickListener {
            dialog.dismiss()
            callback.onResult(false)
        }
        dialog.show()
    }

    override fun showDeletionPending(method: LoginMethod, account: String, callback: MainlandLoginHost.DeletionPendingCallback) {
        val view = layoutInflater.inflate(R.layout.dialog_account_deletion_pending, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        view.findViewById<View>(R.id.btn_cancel_deletion).setOnClickListener {
            dialog.dismiss()
            // The overlay stays up while the restore runs, so the callback is answered only after
            // restoreAccount replies.
            setLoginLoading(true)
            // mainThreadCallback moves the reply to the UI thread before views change; a failure
            // shows the returned message, or the generic login failure text when it is null.
            PhoneLogin().restoreAccount(account, mainThreadCallback { restored, message ->
                setLoginLoading(false)
                if (!restored) showMessage(message ?: getString(R.string.trae_mainland_login_failed))
                callback.onResult(restored)
            })
        }
        view.findViewById<View>(R.id.btn_exit).setOnClickListener {
            dialog.dismiss()
            // Exit answers false without any network call.
            callback.onResult(false)
        }
        dialog.show()
    }

    override fun showLoginMessage(presentation: FailurePresentation, detailMessage: String?) {
        // Used as an expression with no else, so a new FailurePresentation value won't compile
        // until it is mapped here.
        val text = when (presentation) {
            FailurePresentation.SEND_CODE_FAILED -> R.string.trae_phone_send_code_fail
            FailurePresentation.PHONE_HISTORY_DELETE_FAILED -> R.string.trae_mainland_login_recent_phone_delete_failed
            FailurePresentation.TRUSTED_DEVICE_FAILED -> R.string.trae_mainland_login_trusted_device_failed
            FailurePresentation.DOUYIN_SERVICE_UNAVAILABLE -> R.string.trae_douyin_service_unavailable
            FailurePresentation.DOUYIN_AUTH_FAILED -> R.string.trae_douyin_auth_failed
            FailurePresentation.DOUYIN_AUTH_CANCELLED -> R.string.trae_douyin_auth_cancelled
            // These four cases have no text of their own and fall back to the generic login
            // failure.
            FailurePresentation.ONE_CLICK_FAILED,
            FailurePresentation.BYTECLOUD_NOT_INTRANET,
            FailurePresentation.DEVICE_LIMIT,
            FailurePresentation.LOGIN_FAILED,
            -> R.string.trae_mainland_login_failed
        }
        // A non-blank detail message wins; null, empty or whitespace-only text, such as "  ",
        // shows the mapped string instead.
        showMessage(detailMessage?.takeIf { it.isNotBlank() } ?: getString(text))
    }

    private fun showMessage(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    override fun setLoginLoading(loading: Boolean) {
        // Toggles the overlay's visibility; the last call decides, so show and hide must come in
        // pairs.
        findViewById<View>(R.id.login_loading_overlay).isVisible = loading
    }

    override fun navigateAfterLogin() {
        // Called before home starts, so the reporter's flag is already set when TaskActivity
        // launches.
        AppInitReporter.setIsFromLogin()
        // CLEAR_TOP drops any activities above an existing TaskActivity in the task, and finish
        // then removes this screen.
        startActivity(Intent(this, TaskActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    override fun openVerificationCode(phoneNumber: String, resendAvailableAtElapsedRealtimeMs: Long, codeSent: Boolean) {
        // Added to the back stack so back returns to the login fragment; commit runs later, unlike
        // the commitNow in onCreate.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, VerifyCodeFragment.newInstance(phoneNumber, resendAvailableAtElapsedRealtimeMs))
            .addToBackStack(null)
            .commit()
    }

    /** The code screen moved the resend time (a new code was sent): the login screen keeps the session. */
    internal fun onVerificationCodeSessionUpdated(phoneNumber: String, resendAvailableAtElapsedRealtimeMs: Long) {
        // Does nothing when no login fragment is found under LOGIN_TAG.
        loginFragment?.onVerificationCodeSessionUpdated(phoneNumber, resendAvailableAtElapsedRealtimeMs)
    }

    override fun openDouyinPhoneBinding(binding: String) {
        // The binding string travels as the profile key extra that DouyinBindPhoneActivity reads.
        startActivityForResult(
            Intent(this, DouyinBindPhoneActivity::class.java).putExtra(DouyinBindPhoneActivity.EXTRA_PROFILE_KEY, binding),
            REQUEST_SSO,
        )
    }

    override fun closeLogin() {
        finish()
    }

    override fun openEnterpriseLogin() {
        // Enterprise, Bytecloud and Douyin binding share REQUEST_SSO, so RESULT_OK from any of
        // them goes home the same way.
        startActivityForResult(Intent(this, EnterpriseLoginActivity::class.java), REQUEST_SSO)
    }

    override fun openBytecloud(url: String) {
        startActivityForResult(Intent(this, BytecloudSsoActivity::class.java).putExtra(BytecloudSsoActivity.EXTRA_URL, url), REQUEST_SSO)
    }

    @Deprecated("The platform's result callback, which this screen's SSO and enterprise pages answer through.")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancel, leaves the login screen as it is.
        if (requestCode == REQUEST_SSO && resultCode == RESULT_OK) navigateAfterLogin()
    }

    companion object {
        /**
         * Tag for adding the login fragment and later finding it again.
         */
        private const val LOGIN_TAG = "mainland_login"
        private const val REQUEST_SSO = 1

        /**
         * Opens the login screen with no extras, so the login fragment starts from its initial
         * state.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AccountLoginActivity::class.java))
        }

        /** An account callback whose outcome (signed in, or the message why not) reaches [block] on the main thread. */
        internal fun FragmentActivity.mainThreadCallback(block: (Boolean, String?) -> Unit): IAccountCallback =
            object : IAccountCallback {
                // Success sends (true, null); platform, scene and new-user flag are not passed on.
                override fun onSuccess(platform: LoginPlatform?, businessScene: String?, isNewUserLogin: Boolean?) {
                    runOnUiThread { block(true, null) }
                }

                override fun onFailed(
                    platform: LoginPlatform?, errorCode: Int, errorMessage: String?, businessScene: String?,
                    throwable: Throwable?, profileKey: String?, originErrorCode: Int?, originErrorMessage: String?,
                    ext: Map<String, Any>?,
                ) {
                    // Only errorMessage is forwarded and error codes are dropped, so block gets
                    // null when there is no message.
                    runOnUiThread { block(false, errorMessage) }
                }

                override fun onDeviceOverLimit(token: String?, extras: Map<String?, Any?>?) {
                    // Device over limit counts as a failure with a fixed message; the token and
                    // extras are not used.
                    runOnUiThread { block(false, getString(R.string.trae_douyin_bind_device_limit)) }
                }
            }
    }
}
