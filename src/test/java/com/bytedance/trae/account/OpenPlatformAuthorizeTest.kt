/*
 * Runs the open SDK's external authorisation with fake host services registered on the shared
 * OpenServiceManager. HostAccount answers the account questions and LynxPages records the page the
 * SDK opens, lets the test send that page's events, and notes when it is closed. An event service
 * collects every report in order. Each test starts the app, builds a host Activity, registers the
 * fakes through hostServices and calls authorize. It then reads the page address and props, or
 * finds the intent started for the caller's entry class and parses it as an
 * Authorization.Response.
 */
package com.bytedance.trae.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.core.OpenEventService
import com.bytedance.sdk.open.aweme.core.OpenHostAccountService
import com.bytedance.sdk.open.aweme.core.OpenHostInfoService
import com.bytedance.sdk.open.aweme.core.OpenLynxService
import com.bytedance.sdk.open.aweme.core.OpenServiceManager
import com.bytedance.sdk.open.aweme.core.lynx.LynxEventListener
import com.bytedance.sdk.open.aweme.core.lynx.LynxLifeCycleListener
import com.bytedance.sdk.open.aweme.external_auth.param.ExternalAuth
import com.bytedance.sdk.open.douyin.impl.DouYinOpenApiImpl
import com.bytedance.sdk.open.douyin.impl.openapp.startapp.DouYinSDKEntryActivity
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startConsented
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** The host's account as the open SDK asks it (signed in or not, and what a sign-in answers). */
open class HostAccount(var signedIn: Boolean = true, var guest: Boolean = false, var signInAnswer: JSONObject? = null) : OpenHostAccountService {
    /**
     * When set, bindPhoneNumber fails with code 1001 and the message "no phone"; otherwise it
     * succeeds with null.
     */
    var bindFails = false
    override fun isGuestMode() = guest
    override fun bindPhoneNumber(activity: Activity, callback: OpenHostAccountService.OnAccountCallback) {
        if (bindFails) callback.onFail(1001, "no phone") else callback.onSuccess(null)
    }
    override fun isColdBoot() = false
    override fun isUserAgreePrivacyPolicy() = true
    /**
     * The privacy dialog is dismissed at once, so the flow never waits on a user here.
     */
    override fun showPrivacyPolicyDialog(activity: Activity, listener: OpenHostAccountService.PrivacyLogListener) = listener.onDismiss()
    override fun isLogin() = signedIn
    /**
     * Succeeds with signInAnswer when one is set; with none it fails with -1, and the rebind test
     * relies on that failure.
     */
    override fun login(activity: Activity, platform: String, enterFrom: String, extra: Bundle, callback: OpenHostAccountService.OnAccountCallback) =
        signInAnswer?.let(callback::onSuccess) ?: callback.onFail(-1, "not signed in")
    override fun isTeenModeOn() = false
    override fun isTeenUser() = false
}

/** The open platform's authorisation on the SDK's own Lynx page answers the caller's entry (the partner app's: DouyinLoginTest). */
@RunWith(RobolectricTestRunner::class)
class OpenPlatformAuthorizeTest {
    /**
     * The caller's local entry class; every answer is expected as an intent started for this class
     * name.
     */
    private val entry = DouYinSDKEntryActivity::class.java.name
    /** The events the SDK sent through the host's event service, in order. */
    private val events = CopyOnWriteArrayList<Pair<String?, JSONObject>>()

    /** The host's Lynx pages: the page opened last, with its address, props and event subscriber. */
    private class LynxPages : OpenLynxService {
        // Null until openLynxView runs, so a null url shows that no page was opened.
        var url: Uri? = null
        var props: JSONObject? = null
        var subscriber: LynxEventListener? = null
        // The container id the SDK passed when it closed the page, or null while it is still open.
        var closed: String? = null
        // Reports load start and load success for the fixed id "page-1" before returning, so the
        // SDK sees the page as loaded as soon as it opens it.
        override fun openLynxView(activity: Activity, schema: String, globalProps: String, listener: LynxLifeCycleListener) {
            url = Uri.parse(schema)
            props = JSONObject(globalProps)
            listener.onLoadStart("page-1")
            listener.onLoadSuccess("page-1")
        }
        override fun closeLynxView(containerId: String?) { closed = containerId }
        // Only the last listener is kept, whatever the event name or container id.
        override fun registerSubscribeEvent(event: String, containerId: String?, listener: LynxEventListener) { subscriber = listener }
        override fun unregisterSubscribeEvent(event: String, containerId: String?, listener: LynxEventListener) { subscriber = null }

        // Appends the auth_id query parameter of the opened page to every event, so each event
        // names the request that page belongs to; a page must be open and a subscriber registered
        // first, or the !! calls throw.
        fun send(event: Map<String, Any?>) = subscriber!!.onReceiveEvent("openplatform_auth_lynx_event", "page-1",
            event + ("auth_id" to url!!.getQueryParameter("auth_id")))

        /** What the page sends once the user agreed (or refused) on it. */
        fun answer(code: String?, errCode: Int) = send(mapOf("event_name" to "auth_result", "code" to code, "err_code" to errCode))
    }

    /**
     * Registers the four fakes on the single OpenServiceManager instance and returns the Lynx
     * fake, so the test can read the page's address and props and send its events.
     */
    private fun hostServices(account: OpenHostAccountService): LynxPages {
        val pages = LynxPages()
        OpenServiceManager.getInst().registerService(OpenHostAccountService::class.java, account)
        OpenServiceManager.getInst().registerService(OpenLynxService::class.java, pages)
        OpenServiceManager.getInst().registerService(OpenEventService::class.java, object : OpenEventService {
            // The list is copy-on-write, so events the SDK adds from another thread do not disturb
            // the test reading it.
            override fun sendEventV3(eventName: String?, params: JSONObject) { events += eventName to params }
        })
        OpenServiceManager.getInst().registerService(OpenHostInfoService::class.java, object : OpenHostInfoService {
            override val appId = "1128"
            override fun getAppName() = "host"
        })
        return pages
    }

    /**
     * On each pass of waitUntil, drains the activity's queue of started intents until one targets
     * className. Each intent nextStartedActivity returns is removed from the queue, so intents for
     * other classes met on the way are lost.
     */
    private fun startedFor(activity: Activity, className: String): Intent {
        var found: Intent? = null
        waitUntil(className) {
            generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == className }?.also { found = it } != null
        }
        return found!!
    }

    @Test
    fun anExternalAuthorisationOnTheSdksPageAnswersTheCodeTheUserGranted() {
        startConsented()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pages = hostServices(HostAccount())
        // The scope has a space after its comma; the page address is expected to carry it as
        // "user_info,mobile".
        val request = ExternalAuth.Request().apply { authType = 3; scope = "user_info, mobile"; state = "s2"; callerLocalEntry = entry }

        assertTrue(DouYinOpenApiImpl(host, "ck").authorize(request))
        assertEquals("ck", pages.url!!.getQueryParameter("client_key"))
        assertEquals("user_info,mobile", pages.url!!.getQueryParameter("required_scopes"))
        // An answer with code "code-7" and err_code 0 stands for the user agreeing on the page.
        pages.answer("code-7", 0)

        // The page is closed with the same container id it reported while loading.
        assertEquals("page-1", pages.closed)
        val sent = startedFor(host, entry)
        val answer = Authorization.Response(sent.extras!!)
        assertEquals("code-7", answer.authCode)
        assertEquals("s2", answer.state)
        // The answer intent targets the caller's entry class inside the host's own package.
        assertEquals(host.packageName, sent.component!!.packageName)
    }

    @Test
    fun anAnsweredAuthorisationReportsItsDurationWithItsSourceAndResult() {
        startConsented()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pages = hostServices(HostAccount())
        DouYinOpenApiImpl(host, "ck").authorize(ExternalAuth.Request().apply { authType = 3; scope = "user_info"; callerLocalEntry = entry })
        pages.answer("code-8", 0)

        // The duration report can come after the answer returns, so the test waits for it;
        // single() then requires exactly one such report.
        waitUntil("the duration report") { events.any { it.first == "openplatform_auth_duration" } }
        val report = events.single { it.first == "openplatform_auth_duration" }.second
        // A granted answer reports auth_result 1, and the "auth" duration must not be negative.
        assertEquals(1, report.getInt("auth_result"))
        assertTrue(report.has("auth_from") && report.getLong("auth") >= 0)
    }

    @Test
    fun anExternalAuthorisationThatCannotSignInAnswersTheRebindError() {
        // startConsented returns the application, which is used to read the expected rebind
        // message.
        val app = startConsented()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Not signed in and no signInAnswer, so the SDK's sign-in attempt fails through
        // HostAccount.login.
        val pages = hostServices(HostAccount(signedIn = false))
        val request = ExternalAuth.Request().apply { authType = 3; scope = "user_info"; state = "s3"; callerLocalEntry = entry }

        assertTrue(DouYinOpenApiImpl(host, "ck").authorize(request))

        val answer = Authorization.Response(startedFor(host, entry).extras!!)
        // The failed sign-in is answered with error -2 and the rebind message; no code is sent and
        // no page was opened.
        assertEquals(-2, answer.errorCode)
        assertEquals(app.getString(com.bytedance.sdk.open.aweme.lynx_auth.R.string.openplatform_common_rebind_errorMsg), answer.errorMsg)
        assertEquals(null, answer.authCode)
        assertEquals(null, pages.url)
    }

    @Test
    fun aHalfScreenAuthorisationOpensItsPageWhenTheHostWindowHoldsAViewWithARuntimeId() {
        startConsented()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        (host.window.decorView as ViewGroup).addView(View(host).apply { id = View.generateViewId() })
        val pages = hostServices(HostAccount())
        // The auth_mode value 1 from the request's extras is expected on the page address as "1".
        val request = ExternalAuth.Request().apply { authType = 3; scope = "user_info"; callerLocalEntry = entry; extras.putInt("auth_mode", 1) }

        assertTrue(DouYinOpenApiImpl(host, "ck").authorize(request))
        assertEquals("1", pages.url!!.getQueryParameter("auth_mode"))
    }

    @Test
    fun switchingAccountOnTheExternalPageReopensItWithTheChosenAccountFirst() {
        startConsented()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The sign-in answer offers three accounts, identified by the tickets A, B and C.
        val accounts = JSONArray(listOf("A", "B", "C").map { JSONObject().put("auth_verify_ticket", it) })
        val pages = hostServices(HostAccount(signedIn = false, signInAnswer = JSONObject().put("ticket_info", accounts).put("mobile", "138****0000")))
        DouYinOpenApiImpl(host, "ck").authorize(ExternalAuth.Request().apply { authType = 3; scope = "user_info"; callerLocalEntry = entry })
        // Reads the ticket order from the props of the page opened last; the props are replaced
        // each time the SDK opens a page.
        fun shown() = pages.props!!.getJSONObject("switch_account_info").getJSONArray("show_account_list").let { list ->
            (0 until list.length()).map { list.getJSONObject(it).getString("auth_verify_ticket") }
        }
        assertEquals(listOf("A", "B", "C"), shown())

        // Asking for account C reopens the page with C first and the others kept in their order,
        // so A, B, C becomes C, A, B.
        pages.send(mapOf("event_name" to "show_account_dialog", "change_user_with_ticket" to "C"))

        assertEquals(listOf("C", "A", "B"), shown())
        assertEquals("138****0000", pages.props!!.getJSONObject("switch_account_info").getString("show_phone_number"))
    }
}
