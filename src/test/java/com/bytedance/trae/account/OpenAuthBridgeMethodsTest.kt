/*
 * Calls the authorisation page's bridge methods directly. Each call gets a bridge context over a
 * plain Activity, a CompletionBlock that records success or failure, and params built by
 * createXModel. A test first registers in OpenServiceManager the host service the method consults
 * (account, events or media). It then checks that the method passed its arguments through, or
 * turned the service's outcome into the result. The captcha panel test shows that its context must
 * hold a FragmentActivity, and that closing the dialog is answered as a cancel.
 */
package com.bytedance.trae.account

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.open.aweme.core.OpenEventService
import com.bytedance.sdk.open.aweme.core.OpenHostAccountService
import com.bytedance.sdk.open.aweme.core.service.OpenMediaService
import com.bytedance.sdk.open.aweme.core.OpenServiceManager
import com.bytedance.sdk.open.aweme.lynx_auth.jsb.AbsBindPhoneMethodIDL
import com.bytedance.sdk.open.aweme.lynx_auth.jsb.AbsGetGuestModeMethodIDL
import com.bytedance.sdk.open.aweme.lynx_auth.jsb.AbsPreviewPictureMethodIDL
import com.bytedance.sdk.open.aweme.lynx_auth.jsb.AbsSendLogV3MethodIDL
import com.bytedance.sdk.open.aweme.lynx_auth.jsb.AbsShowAuthCaptchaPopUpMethodIDL
import com.bytedance.sdk.open.aweme.lynx_auth.jsb.BindPhoneMethod
import com.bytedance.sdk.open.aweme.lynx_auth.jsb.GetGuestModeMethod
import com.bytedance.sdk.open.aweme.lynx_auth.jsb.PreviewPictureMethod
import com.bytedance.sdk.open.aweme.lynx_auth.jsb.SendLogV3Method
import com.bytedance.sdk.open.aweme.lynx_auth.jsb.ShowAuthCaptchaPopUpMethod
import com.bytedance.sdk.xbridge.cn.registry.core.IBDXBridgeContext
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.CompletionBlock
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseResultModel
import com.bytedance.sdk.xbridge.cn.registry.core.utils.createXModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The authorisation page's bridge methods answer from the host's services and panels. */
@RunWith(RobolectricTestRunner::class)
class OpenAuthBridgeMethodsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * This is the only context the methods get, and ownerActivity is the activity they act on.
     */
    private val page = object : IBDXBridgeContext {
        override val ownerActivity: Activity = activity
    }

    /**
     * Keeps the last success or failure; a test reads the one it expects, and the other stays
     * null.
     */
    private class Answer<R : XBaseResultModel> : CompletionBlock<R> {
        var result: R? = null
        var failure: Pair<Int, String>? = null
        override fun onSuccess(result: R) { this.result = result }
        override fun onFailure(code: Int, msg: String) { failure = code to msg }
    }

    /**
     * JUnit builds the class anew for each test, so each test gets a fresh HostAccount; guest =
     * true is what the guest-mode test reads.
     */
    private val account = HostAccount(guest = true)

    @Test
    fun guestModeComesFromTheHostsAccount() {
        OpenServiceManager.getInst().registerService(OpenHostAccountService::class.java, account)
        val answer = Answer<AbsGetGuestModeMethodIDL.GetGuestModeResultModel>()

        // No params are needed, because the answer's flag comes straight from account.isGuestMode.
        GetGuestModeMethod().handle(page, createXModel(AbsGetGuestModeMethodIDL.GetGuestModeParamModel::class.java), answer)

        assertEquals(true, answer.result!!.getGuestModeEnabled())
    }

    @Test
    fun aFailedPhoneBindingFailsTheCall() {
        OpenServiceManager.getInst().registerService(OpenHostAccountService::class.java, account.apply { bindFails = true })
        val answer = Answer<AbsBindPhoneMethodIDL.BindPhoneResultModel>()

        BindPhoneMethod().handle(page, createXModel(AbsBindPhoneMethodIDL.BindPhoneParamModel::class.java), answer)

        // The service's onFail code and message pass through unchanged as the call's failure.
        assertEquals(1001 to "no phone", answer.failure)
    }

    @Test
    fun logEventsGoToTheHostsEventService() {
        val sent = mutableListOf<Pair<String?, JSONObject>>()
        OpenServiceManager.getInst().registerService(OpenEventService::class.java, object : OpenEventService {
            override fun sendEventV3(eventName: String?, params: JSONObject) { sent += eventName to params }
        })
        // The nested params map reaches the service as a JSONObject, read by key below.
        val params = createXModel(AbsSendLogV3MethodIDL.SendLogV3ParamModel::class.java,
            mapOf("eventName" to "auth_page_show", "params" to mapOf("client_key" to "ck")))

        // The answer is not read; the check is on what the service received.
        SendLogV3Method().handle(page, params, Answer())

        assertEquals("auth_page_show", sent.single().first)
        assertEquals("ck", sent.single().second.getString("client_key"))
    }

    @Test
    fun picturesArePreviewedByTheHost() {
        var shown: Pair<List<String?>?, Int?>? = null
        OpenServiceManager.getInst().registerService(OpenMediaService::class.java, object : OpenMediaService {
            override fun previewImage(activity: Activity?, imageUrls: List<String?>?, enableDownload: Boolean?, position: Int?,
                                      enableLoop: Boolean?, enableDragDismiss: Boolean?, titles: List<String?>?, size: Int?) {
                shown = imageUrls to position
            }
        })
        // These keys are snake_case, unlike the camelCase keys of the log params.
        val params = createXModel(AbsPreviewPictureMethodIDL.PreviewPictureParamModel::class.java,
            mapOf("image_url_list" to listOf("https://img/1", "https://img/2"), "position" to 1))

        PreviewPictureMethod().handle(page, params, Answer())

        // Only the URL list and the position are captured, so the other previewImage options go
        // unchecked.
        assertEquals(listOf("https://img/1", "https://img/2") to 1, shown)
    }

    @Test
    fun theVerifyCodePanelNeedsAFragmentActivityAndAnswersItsCloseAsACancel() {
        val params = createXModel(AbsShowAuthCaptchaPopUpMethodIDL.ShowAuthCaptchaPopUpParamModel::class.java,
            mapOf("clientKey" to "ck", "mobile" to "138****0000"))
        val refused = Answer<AbsShowAuthCaptchaPopUpMethodIDL.ShowAuthCaptchaPopUpResultModel>()
        // A page whose owner is a plain Activity is refused with the failure for a missing
        // activity.
        ShowAuthCaptchaPopUpMethod().handle(page, params, refused)
        assertEquals(0 to "activity is null", refused.failure)

        val fragmentPage = object : IBDXBridgeContext {
            override val ownerActivity: Activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        }
        val answer = Answer<AbsShowAuthCaptchaPopUpMethodIDL.ShowAuthCaptchaPopUpResultModel>()
        ShowAuthCaptchaPopUpMethod().handle(fragmentPage, params, answer)
        // Dismissing the latest dialog stands in for the user closing the panel.
        ShadowDialog.getLatestDialog().dismiss()
        // Runs the main looper's pending tasks, so the dismiss handling has answered before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()

        // A close is answered through onSuccess with errCode -1 and errMsg cancel, not through
        // onFailure.
        assertEquals(-1, answer.result!!.errCode.toInt())
        assertEquals("cancel", answer.result!!.errMsg)
    }
}
