/*
 * Drives OpenAppManager's open-in-partner-app flow under Robolectric. openPartner starts the
 * partner component for a result and waits until the host has started it, returning that intent.
 * One test builds the partner's reply and creates the SDK's entry activity with it, which hands
 * the reply to the callback that started the flow. The other test hands a cancelled result back to
 * the host activity. The reply copies the KEY_CALLBACK_EXTRAS bundle from the sent intent.
 */
package com.bytedance.trae.account

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.douyin.impl.openapp.startapp.DouYinSDKEntryActivity
import com.bytedance.sdk.open.douyin.impl.openapp.startapp.OpenAppManager
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startConsented
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An authorisation opened in the partner app comes back through the SDK's entry activity with its code. */
@RunWith(RobolectricTestRunner::class)
class OpenAppAuthorizationTest {
    private val partner = ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.openauthorize.AwemeAuthorizedActivity")

    private fun openPartner(host: Activity, onResult: (BaseResp?) -> Unit, onCancel: () -> Unit): Intent {
        OpenAppManager.getInstance().startOpenApp(host, Intent().setComponent(partner), object : OpenAppManager.OpenAppCallback {
            override fun onResult(context: Context, resp: BaseResp) = onResult(resp)
            override fun onCancel(context: Context) = onCancel()
        })
        var started: Intent? = null
        // Polls until the host has started an activity for a result, and keeps that intent.
        waitUntil("the partner app") { shadowOf(host).nextStartedActivityForResult?.intent?.also { started = it } != null }
        return started!!
    }

    @Test
    fun thePartnersAnswerReachesTheCallerWithItsCode() {
        startConsented()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var answer: BaseResp? = null
        val sent = openPartner(host, { answer = it }, {})
        assertEquals(partner, sent.component)
        // The sent intent names the SDK's entry activity by its canonical class name.
        assertEquals(DouYinSDKEntryActivity::class.java.canonicalName, sent.getStringExtra("_bytedance_params_from_entry"))

        // What the partner app sends back once the user agreed: its code, with the caller's extras.
        val reply = Bundle().apply {
            // With type 2 the answer reaches the callback as an Authorization.Response, which the
            // cast below checks.
            putInt(BaseResp.KEY_TYPE, 2)
            putString("_bytedance_params_authcode", "code-42")
            putBundle(BaseResp.KEY_CALLBACK_EXTRAS, sent.getBundleExtra(BaseResp.KEY_CALLBACK_EXTRAS))
        }
        val entry = Robolectric.buildActivity(DouYinSDKEntryActivity::class.java, Intent().putExtras(reply)).create().get()

        // The entry activity is already finishing after create, having passed the reply on.
        assertTrue(entry.isFinishing)
        assertEquals("code-42", (answer as Authorization.Response).authCode)
    }

    @Test
    fun leavingThePartnerAppCancels() {
        startConsented()
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        var cancelled = false
        var answer: BaseResp? = null
        val sent = openPartner(controller.get(), { answer = it }, { cancelled = true })
        // A cancelled result on the host's side reaches onCancel and never onResult.
        shadowOf(controller.get()).receiveResult(sent, Activity.RESULT_CANCELED, null)

        assertTrue(cancelled)
        assertNull(answer)
    }
}
