/*
 * Sends one SMS code request per tap: the button is disabled while a request is out and enabled
 * again on either reply, which is moved to the UI thread. Success opens the code screen for the
 * same trimmed number, and failure shows the error text below the field.
 */
package com.bytedance.trae.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

/** The phone screen of the Douyin binding: sends the SMS code to the number entered. */
class DouyinBindPhoneInputFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.trae_fragment_douyin_bind_phone_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val phone = view.findViewById<EditText>(R.id.et_phone)
        val error = view.findViewById<TextView>(R.id.tv_error)
        val send = view.findViewById<TextView>(R.id.btn_send_code)
        send.setOnClickListener {
            // Only trimmed, with no other check, so " 12345 " is sent as "12345".
            val phoneNumber = phone.text.toString().trim()
            // Hides the previous error before the new request.
            error.isVisible = false
            send.isEnabled = false
            PhoneLogin().sendCode(phoneNumber, object : IVerificationCodeCallback {
                override fun onSendSuccess(resendDelaySeconds: Int) {
                    // Once the fragment is detached, activity is null and the reply is dropped,
                    // leaving the button as it was.
                    activity?.runOnUiThread {
                        send.isEnabled = true
                        (activity as? DouyinBindPhoneActivity)?.openVerifyCode(phoneNumber)
                    }
                }

                override fun onSendFailure(errorCode: Int, errorMessage: String?, originErrorCode: Int?, originErrorMsg: String?) {
                    activity?.runOnUiThread {
                        send.isEnabled = true
                        // Shows the server's message if there is one, else the generic
                        // send-failure text.
                        error.text = errorMessage ?: getString(R.string.trae_phone_send_code_fail)
                        error.isVisible = true
                    }
                }
            }, isIMS4100Login = false, authGrant = null, enableOneClickLogin = false, enableMainlandMobileCaptcha = true)
        }
    }
}
