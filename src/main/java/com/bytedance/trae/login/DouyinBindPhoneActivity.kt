/*
 * Adds the phone screen once on first creation and pushes the code screen on the back stack, so
 * back returns to the number entry.
 */
package com.bytedance.trae.login

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Binds a phone to a Douyin account that the passport signs in only with one: the phone screen sends
 * an SMS code, the code screen binds the number to the account [EXTRA_PROFILE_KEY] names and signs it
 * in. Closes with RESULT_OK once signed in.
 */
class DouyinBindPhoneActivity : FragmentActivity() {
    /**
     * Read from the intent on every access; a missing extra gives an empty string, which is passed
     * to bindLogin as it is.
     */
    internal val profileKey: String get() = intent.getStringExtra(EXTRA_PROFILE_KEY).orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trae_activity_douyin_bind_phone)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, DouyinBindPhoneInputFragment())
                .commitNow()
        }
    }

    /** A code was sent to [phoneNumber]: the code screen takes it. */
    internal fun openVerifyCode(phoneNumber: String) {
        // Pushed with commit, so the code screen appears once the transaction runs, and back pops
        // to the phone screen.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, DouyinBindVerifyCodeFragment.newInstance(phoneNumber))
            .addToBackStack(null)
            .commit()
    }

    internal fun onSignedIn() {
        // The result is set before finish, so the login screen's onActivityResult sees RESULT_OK
        // and goes home.
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        const val EXTRA_PROFILE_KEY = "profile_key"
    }
}
