package com.bytedance.trae.login

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.bytedance.trae.login.fragment.MainlandLoginFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the main looper until [done] holds (the login's network answers arrive on other threads). */
fun waitUntil(what: String, timeoutMs: Long = 30_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** The login screen as the app opens it, with its login fragment. */
fun openLogin(): AccountLoginActivity = Robolectric.buildActivity(AccountLoginActivity::class.java).setup().get()

val AccountLoginActivity.shownFragment: Fragment?
    get() = supportFragmentManager.findFragmentById(R.id.fragment_container)

val AccountLoginActivity.loginView: View
    get() = (shownFragment as MainlandLoginFragment).requireView()

/** The dialog the login screen shows last, once it is showing. */
fun shownDialog(): AlertDialog {
    waitUntil("a dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
    return ShadowDialog.getLatestDialog() as AlertDialog
}
