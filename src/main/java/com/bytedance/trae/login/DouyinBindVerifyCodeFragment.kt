/*
 * Submits on its own as soon as the field holds exactly six characters, and locks the field while
 * bindLogin runs. Replies come on the main thread through mainThreadCallback: success hands over
 * to the activity, while failure clears and unlocks the field and shows the reason. The phone
 * number comes from arguments set by newInstance, and the profile key from the hosting activity.
 */
package com.bytedance.trae.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import com.bytedance.trae.login.AccountLoginActivity.Companion.mainThreadCallback

/** The code screen of the Douyin binding: a full code binds the number and signs the Douyin account in. */
class DouyinBindVerifyCodeFragment : Fragment() {
    /**
     * Read from arguments each time; requireArguments throws when the fragment has no arguments.
     */
    private val phoneNumber: String get() = requireArguments().getString(ARG_PHONE).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.trae_fragment_douyin_bind_verify_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_masked_phone).text = getString(R.string.trae_douyin_bind_code_sent_label, phoneNumber)
        val input = view.findViewById<EditText>(R.id.verify_code_input)
        val error = view.findViewById<TextView>(R.id.tv_error)
        // Fires on every edit, and only a length of exactly 6 submits, so a 7-character paste
        // doesn't.
        input.doAfterTextChanged { text -> if (text?.length == CODE_LENGTH) submit(text.toString(), input, error) }
    }

    private fun submit(code: String, input: EditText, error: TextView) {
        error.isVisible = false
        input.isEnabled = false
        // The cast throws under any other host, so this screen works only inside
        // DouyinBindPhoneActivity.
        val activity = requireActivity() as DouyinBindPhoneActivity
        PhoneLogin().bindLogin(phoneNumber, code, activity.profileKey, activity.mainThreadCallback { success, message ->
            if (success) {
                activity.onSignedIn()
            } else {
                input.isEnabled = true
                // Clearing the text runs the watcher again with length 0, which doesn't resubmit.
                input.text = null
                error.text = message ?: activity.getString(R.string.trae_douyin_bind_login_fail)
                error.isVisible = true
            }
        })
    }

    companion object {
        private const val ARG_PHONE = "phone"
        /**
         * The submit trigger: a code of any other length is never sent.
         */
        private const val CODE_LENGTH = 6

        /**
         * The only path that sets ARG_PHONE, which phoneNumber requires.
         */
        fun newInstance(phoneNumber: String) = DouyinBindVerifyCodeFragment().apply {
            arguments = Bundle().apply { putString(ARG_PHONE, phoneNumber) }
        }
    }
}
