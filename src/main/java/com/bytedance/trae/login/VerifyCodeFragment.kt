/*
 * Shows the SMS code screen for the phone number in the fragment arguments and signs in as soon as
 * six characters are typed. The sign-in goes through PhoneLogin.loginWithCode and the hosting
 * AccountLoginActivity, which shows the loading state and navigates on success. Resending is gated
 * by resendAvailableAt, an elapsedRealtime timestamp in milliseconds that starts from the
 * arguments and moves forward after each successful send. submit casts the host to
 * AccountLoginActivity without a check.
 */
package com.bytedance.trae.login

import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.bytedance.trae.login.AccountLoginActivity.Companion.mainThreadCallback

/** The SMS code screen: a full code signs in; the code can be sent again once the resend time has come. */
class VerifyCodeFragment : Fragment() {
    /**
     * Read from the arguments on every use; an absent value becomes an empty string.
     */
    private val phoneNumber: String get() = requireArguments().getString(ARG_PHONE).orEmpty()
    private var resendAvailableAt = 0L
    private val phoneLogin = PhoneLogin()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.trae_fragment_verify_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Taken from the arguments again each time the view is created.
        resendAvailableAt = requireArguments().getLong(ARG_RESEND_AT)
        view.findViewById<TextView>(R.id.tv_phone).text = getString(R.string.trae_phone_code_sent_to, phoneNumber)
        view.findViewById<View>(R.id.btn_back).setOnClickListener { parentFragmentManager.popBackStack() }
        val input = view.findViewById<EditText>(R.id.verify_code_input)
        val error = view.findViewById<TextView>(R.id.tv_error)
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val code = s?.toString().orEmpty()
                // Exactly six characters trigger submit. Clearing the field after a failure comes
                // back here with an empty string, which does nothing.
                if (code.length == CODE_LENGTH) submit(code, input, error)
            }
        })
        view.findViewById<TextView>(R.id.tv_resend).setOnClickListener { resend(error) }
    }

    private fun submit(code: String, input: EditText, error: TextView) {
        error.isVisible = false
        // Disabling the input blocks a second submit while the request runs; it is re-enabled only
        // on failure.
        input.isEnabled = false
        val activity = requireActivity() as AccountLoginActivity
        activity.setLoginLoading(true)
        phoneLogin.loginWithCode(phoneNumber, code, activity.mainThreadCallback { success, message ->
            activity.setLoginLoading(false)
            if (success) {
                activity.navigateAfterLogin()
            } else {
                input.isEnabled = true
                // Clearing the field lets the user type a new code, which submits again at six
                // characters.
                input.text = null
                // The server's message is shown when there is one; a null message falls back to
                // the generic failure text.
                error.text = message ?: activity.getString(R.string.trae_phone_verify_fail)
                error.isVisible = true
            }
        })
    }

    private fun resend(error: TextView) {
        // Taps before the resend time are ignored without notice. A zero argument lets the first
        // tap send at once, since elapsedRealtime is never below zero.
        if (SystemClock.elapsedRealtime() < resendAvailableAt) return
        phoneLogin.sendCode(phoneNumber, object : IVerificationCodeCallback {
            override fun onSendSuccess(resendDelaySeconds: Int) {
                // The thread of the send callback is not assumed. A null activity means the
                // fragment is detached, and the result is dropped.
                activity?.runOnUiThread {
                    // A 60-second wait at elapsedRealtime 100000 gives 160000; the activity is
                    // then told the new time.
                    resendAvailableAt = SystemClock.elapsedRealtime() + resendDelaySeconds * 1000L
                    (activity as? AccountLoginActivity)?.onVerificationCodeSessionUpdated(phoneNumber, resendAvailableAt)
                }
            }

            override fun onSendFailure(errorCode: Int, errorMessage: String?, originErrorCode: Int?, originErrorMsg: String?) {
                activity?.runOnUiThread {
                    error.text = errorMessage ?: getString(R.string.trae_phone_send_code_fail)
                    error.isVisible = true
                }
            }
        }, isIMS4100Login = false, authGrant = null, enableOneClickLogin = true, enableMainlandMobileCaptcha = true)
    }

    companion object {
        private const val ARG_PHONE = "phone"
        private const val ARG_RESEND_AT = "resend_at"
        private const val CODE_LENGTH = 6

        /**
         * The second argument is on the elapsedRealtime clock, not wall-clock time, because resend
         * compares it with SystemClock.elapsedRealtime.
         */
        fun newInstance(phoneNumber: String, resendAvailableAtElapsedRealtimeMs: Long) = VerifyCodeFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PHONE, phoneNumber)
                putLong(ARG_RESEND_AT, resendAvailableAtElapsedRealtimeMs)
            }
        }
    }
}
