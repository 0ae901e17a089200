/*
 * Shared helpers for the login tests. waitUntil pumps the main looper and polls a condition, and
 * the other helpers build on it. They open the login screen, reach its current fragment and view,
 * wait for the latest AlertDialog, and perform a full phone and SMS code sign-in against a
 * LocalBackend. signInByPhone follows the order the UI requires: the button enables only after
 * input, the agreement dialog comes before the code screen, and the code is read from the
 * backend's issuedCodes map.
 */
package com.bytedance.trae.login

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.login.fragment.MainlandLoginFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the main looper until [done] holds (the login's network answers arrive on other threads). */
fun waitUntil(what: String, timeoutMs: Long = 30_000, done: () -> Boolean) {
    // The deadline is checked only after the condition, so done runs at least once even with a
    // zero timeout. The default 30 000 ms with 20 ms sleeps gives at most about 1500 tries.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        // The sleep lets background network threads post their replies before the next idle.
        Thread.sleep(20)
    }
}

/** The login screen as the app opens it, with its login fragment. */
fun openLogin(): AccountLoginActivity = Robolectric.buildActivity(AccountLoginActivity::class.java).setup().get()

val AccountLoginActivity.shownFragment: Fragment?
    get() = supportFragmentManager.findFragmentById(R.id.fragment_container)

/**
 * The cast throws when the container holds another fragment, such as the code screen, so this
 * works only while the main login form is shown.
 */
val AccountLoginActivity.loginView: View
    get() = (shownFragment as MainlandLoginFragment).requireView()

/** The dialog the login screen shows last, once it is showing. */
fun shownDialog(): AlertDialog {
    // isShowing is checked because getLatestDialog can still return an earlier dialog that was
    // already dismissed.
    waitUntil("a dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
    return ShadowDialog.getLatestDialog() as AlertDialog
}

/** Signs in on [login] as a user does (the number, the agreement, the SMS code [backend] issued); gives the home it opens. */
fun signInByPhone(login: AccountLoginActivity, backend: LocalBackend, phone: String): Intent {
    login.loginView.requireViewById<EditText>(R.id.phone_input).setText(phone)
    val primary = login.loginView.requireViewById<View>(R.id.phone_primary)
    waitUntil("the button to enable") { primary.isEnabled }
    primary.performClick()
    shownDialog().findViewById<TextView>(R.id.btn_agree)!!.performClick()
    waitUntil("the code screen") { login.shownFragment is VerifyCodeFragment }
    // getValue throws if the backend issued no code for this phone, which fails the test at this
    // step.
    login.shownFragment!!.requireView().requireViewById<EditText>(R.id.verify_code_input).setText(backend.login.issuedCodes.getValue(phone))
    var home: Intent? = null
    // nextStartedActivity removes intents as it is polled. The matching one is kept in home, and
    // any other intent polled before it is dropped.
    waitUntil("home") { shadowOf(login).nextStartedActivity?.also { home = it }?.component?.className == TaskActivity::class.java.name }
    return home!!
}
