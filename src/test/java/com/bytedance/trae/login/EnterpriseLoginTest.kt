/*
 * Drives the enterprise sign-in from start to finish against a LocalBackend. The login screen's
 * enterprise button and agreement dialog start EnterpriseLoginActivity for a result, and the test
 * builds that activity from the captured intent. It enters an email, sends for a code and types
 * the code the backend issued. It then hands the OK result back to the login screen by hand.
 * Finally it checks that home opens and that the login service holds a TOB account with that email
 * and the tenant id the backend derived from it.
 */
package com.bytedance.trae.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.login.api.AccountType
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.login.enterprise.EnterpriseLoginActivity
import com.bytedance.trae.startConsented
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Enterprise sign-in with the work email. */
@RunWith(RobolectricTestRunner::class)
class EnterpriseLoginTest {
    /**
     * The backend starts when the class is instantiated. JUnit builds a new instance for each test
     * method, so every test gets its own backend, which tearDown shuts down.
     */
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun theMailedCodeSignsInTheEnterpriseAccount() {
        startConsented()
        val login = openLogin()
        login.loginView.requireViewById<View>(R.id.enterprise_login).performClick()
        shownDialog().findViewById<View>(R.id.btn_agree)!!.performClick()
        var opened: Intent? = null
        // nextStartedActivityForResult takes the intent off Robolectric's queue. The lambda
        // therefore keeps the first one it sees in opened and reuses it on later polls.
        waitUntil("the enterprise screen") { (opened ?: shadowOf(login).nextStartedActivityForResult?.intent.also { opened = it }) != null }
        assertEquals(EnterpriseLoginActivity::class.java.name, opened!!.component!!.className)

        val enterprise = Robolectric.buildActivity(EnterpriseLoginActivity::class.java, opened).setup().get()
        enterprise.requireViewById<EditText>(R.id.et_email_step1).setText("dev@acme.test")
        enterprise.requireViewById<View>(R.id.btn_send_code).performClick()
        val code = enterprise.requireViewById<EditText>(R.id.verify_code_input)
        waitUntil("the code step") { code.isShown }
        // getValue fails the test here if the backend issued no code for this email.
        code.setText(backend.login.issuedCodes.getValue("dev@acme.test"))
        enterprise.requireViewById<View>(R.id.btn_login).performClick()
        waitUntil("the session") { enterprise.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(enterprise).resultCode)
        // Robolectric does not pass results between activities. The enterprise activity's
        // RESULT_OK is delivered to the login screen by hand, and that is what makes it start
        // TaskActivity.
        shadowOf(login).receiveResult(opened, Activity.RESULT_OK, null)
        assertEquals(TaskActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        val account = ServiceManager.get().getService(ILoginService::class.java)!!.accountInfo
        assertEquals(AccountType.TOB, account.accountType)
        assertEquals("dev@acme.test", account.email)
        assertEquals("tenant-acme.test", account.tenantId)
    }
}
