/*
 * Drives the SMS verification screen end to end. RiskControlService.startVerify on a host activity
 * produces the intent that opens BdTuringQaSmsVerifyActivity, and the page's side is played by
 * calling the JavaScript bridge the screen registered on its web view. Every outcome reaches
 * results through one callback, so both success and failure codes can be checked. The main looper
 * is idled after each bridge call, because the screen's reaction only shows after that.
 */
package com.bytedance.bdturing

import android.app.Activity
import android.os.Looper
import android.view.View
import com.bytedance.bdturing.methods.JsBridgeModule
import com.bytedance.bdturing.verify.RiskControlService
import com.bytedance.bdturing.verify.request.SmarterVerifyRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BdTuringQaSmsVerifyActivityTest {
    /**
     * Filled by both onSuccess and onFail in the order they fire; JUnit builds a new test instance
     * for each test, so the list always starts empty.
     */
    private val results = mutableListOf<Pair<Int, JSONObject?>>()
    private val callback = object : BdTuringCallback {
        override fun onSuccess(code: Int, result: JSONObject) {
            results += code to result
        }

        override fun onFail(code: Int, result: JSONObject?) {
            results += code to result
        }
    }

    /** Starts a verification from a host screen and opens the screen it asks for. */
    private fun openVerifyScreen(): BdTuringQaSmsVerifyActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RiskControlService.startVerify(host, SmarterVerifyRequest(1, PAGE, null), callback)
        // Robolectric records started activities without launching them, so the intent is taken
        // from the host's shadow and built into the screen here.
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(BdTuringQaSmsVerifyActivity::class.java, intent).setup().get()
    }

    /** What the page does: call a native method through the bridge it was given. */
    private fun pageCalls(screen: BdTuringQaSmsVerifyActivity, func: String, params: JSONObject) {
        val webView = screen.findViewById<VerifyWebView>(R.id.verify_webview)!!
        // This is the object the screen added under the name bdturing_bridge; callMethod takes the
        // same JSON string a page would send, with func and params.
        val bridge = shadowOf(webView).getJavascriptInterface("bdturing_bridge") as JsBridgeModule
        bridge.callMethod(JSONObject().put("func", func).put("params", params).toString())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun submittedSmsCodeResultReachesTheCallerAndClosesTheScreen() {
        val screen = openVerifyScreen()
        val webView = screen.findViewById<VerifyWebView>(R.id.verify_webview)!!
        assertEquals(PAGE, shadowOf(webView).lastLoadedUrl)

        // After dialogSize the web view is visible and the loading view is gone.
        pageCalls(screen, "bytedcert.dialogSize", JSONObject().put("width", 300).put("height", 200))
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loading)!!.visibility)

        // the user typed the code; the page verified it and submits the result
        pageCalls(screen, "bytedcert.verifyResult", JSONObject().put("code", 0).put("token", "sms-token").put("mobile", "13800000000"))

        // Exactly one callback fires: the page's code 0 becomes the reported code, and its token
        // is passed through in the result JSON.
        assertEquals(1, results.size)
        assertEquals(0, results[0].first)
        assertEquals("sms-token", results[0].second!!.getString("token"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun backOnTheFirstPageCancelsWithCodeFiveAndReleasesTheRequest() {
        // Same setup as openVerifyScreen, but the controller is kept so the lifecycle can be run
        // through to destroy below.
        val controller = Robolectric.buildActivity(BdTuringQaSmsVerifyActivity::class.java,
            Robolectric.buildActivity(Activity::class.java).setup().get().let { host ->
                RiskControlService.startVerify(host, SmarterVerifyRequest(1, PAGE, null), callback)
                shadowOf(host).nextStartedActivity
            }).setup()

        controller.get().onBackPressed()
        // The lifecycle is run to destroy before checking that the request has been released.
        controller.pause().stop().destroy()

        // Back on the first page gives exactly one failure, with code 5 and no result JSON.
        assertEquals(listOf(5 to null), results)
        assertNull(RiskControlService.currentRequest)
    }

    private companion object {
        const val PAGE = "http://localhost/verify/sms"
    }
}
