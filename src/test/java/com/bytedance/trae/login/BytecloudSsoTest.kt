/*
 * Walks the intranet single sign-on from the login screen to home against a local backend. Tapping
 * the sign-on button and agreeing to the terms starts BytecloudSsoActivity for a result. The test
 * then fetches that page's URL itself, with a user added, and reads the redirect's Location
 * without following it. It feeds that URL to the activity's WebViewClient as a main-frame
 * redirect. When the activity finishes with RESULT_OK, the result is passed back to the login
 * screen, which must open TaskActivity with the backend user's id signed in.
 */
package com.bytedance.trae.login

import android.app.Activity
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.login.api.AccountType
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.login.bytecloud.BytecloudSsoActivity
import com.bytedance.trae.startConsented
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The intranet single sign-on. */
@RunWith(RobolectricTestRunner::class)
class BytecloudSsoTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun theSsoPageSignsInAnIntranetAccount() {
        startConsented()
        val login = openLogin()
        login.loginView.requireViewById<View>(R.id.bytecloud_login).performClick()
        shownDialog().findViewById<View>(R.id.btn_agree)!!.performClick()
        var opened: android.content.Intent? = null
        // nextStartedActivityForResult takes the intent off the queue, so the first one seen is
        // kept in opened rather than lost on the next poll.
        waitUntil("the SSO page") { (opened ?: shadowOf(login).nextStartedActivityForResult?.intent.also { opened = it }) != null }
        val intent = opened!!
        assertEquals(BytecloudSsoActivity::class.java.name, intent.component!!.className)

        // What the page does once the employee has signed in on it: back to the app with a code.
        val url = intent.getStringExtra(BytecloudSsoActivity.EXTRA_URL)!! + "&user=bytedancer"
        // followRedirects(false) leaves the 3xx response in hand, so its Location header can be
        // read.
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(url).build()).execute().use { it.header("Location")!! }
        val sso = Robolectric.buildActivity(BytecloudSsoActivity::class.java, intent).setup().get()
        val webView = sso.requireViewById<WebView>(R.id.webview)
        // Calling the client directly stands in for the WebView loading the redirect; the request
        // object describes a main-frame GET redirect with no user gesture.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(redirect)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // The activity finishes only after the code has been handled off the main thread, hence
        // the wait.
        waitUntil("the session") { sso.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(sso).resultCode)
        // The result is handed to the login screen by hand, because the two activities here are
        // driven separately.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null)
        assertEquals(TaskActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        val account = ServiceManager.get().getService(ILoginService::class.java)!!.accountInfo
        assertEquals(AccountType.BYTEDANCE, account.accountType)
        assertEquals(backend.login.users.getValue("bytedancer").userId, account.userId)
    }
}
