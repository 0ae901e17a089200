// Stand-in for the open SDK's (obfuscated) API base: an authorisation goes where the subclass routes it (a(...)), else
// to the partner app (OpenAppManager, whose answer goes on to the caller's entry activity); the web page is the open
// platform's server, not here. Incoming intents go to the data handler of their kind (auth requests 1, responses 2).
package com.bytedance.sdk.open.tt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bytedance.sdk.open.aweme.CommonConstants.InvokeStrategy
import com.bytedance.sdk.open.aweme.authorize.handler.SendAuthDataHandler
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.commonability.CommonAbility
import com.bytedance.sdk.open.aweme.commonbase.RequestContext
import com.bytedance.sdk.open.aweme.init.DouYinSdkContext
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.ShareToContact
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.bytedance.sdk.open.douyin.impl.openapp.startapp.OpenAppManager
import com.bytedance.sdk.open.douyin.model.OpenRecord
import java.lang.ref.WeakReference
import org.json.JSONException

abstract class f(activity: Activity, clientKey: String?) : DouYinOpenApi {
    @JvmField protected val a: Context = activity.applicationContext ?: activity
    private val activityRef = WeakReference(activity)

    init {
        DouYinSdkContext.inst().attach(a, clientKey)
    }

    @Throws(JSONException::class)
    protected abstract fun a(request: Authorization.Request, requestContext: RequestContext): Boolean

    @Throws(JSONException::class)
    override fun authorize(request: Authorization.Request, invokeStrategy: InvokeStrategy): Boolean {
        if (!request.checkArgs()) return false
        val context = RequestContext(a, "opensdk-china-internal", getSdkVersion(), "douyinapi.DouYinEntryActivity")
        return a(request, context) || send(request, 1, 1, invokeStrategy) || b(request, context)
    }

    /** The web authorisation page is the open platform's server: not here. */
    protected fun b(request: Authorization.Request, requestContext: RequestContext): Boolean = false

    override fun handleIntent(intent: Intent?, eventHandler: IApiEventHandler?): Boolean {
        val extras = intent?.extras
        val type = extras?.getInt(BaseResp.KEY_TYPE) ?: 0
        val handled = (type == 1 || type == 2) && SendAuthDataHandler().handle(type, extras, eventHandler)
        if (!handled) eventHandler?.onErrorIntent(intent)
        return handled
    }

    override fun share(request: Share.Request, invokeStrategy: InvokeStrategy) = send(request, 2, 1, invokeStrategy)

    override fun shareToContacts(request: ShareToContact.Request, invokeStrategy: InvokeStrategy) = send(request, 3, 1, invokeStrategy)

    override fun openRecordPage(request: OpenRecord.Request, invokeStrategy: InvokeStrategy) = send(request, 4, 1, invokeStrategy)

    override fun openCommon(request: CommonAbility.Request, invokeStrategy: InvokeStrategy) = send(request, 5, 1, invokeStrategy)

    /** Starts the first partner app that supports the call; its answer (or a cancel) goes to the caller's entry. */
    private fun send(request: BaseReq, apiType: Int, apiVersion: Int, invokeStrategy: InvokeStrategy): Boolean {
        val activity = activityRef.get() ?: return false
        val partner = h.a(activity, invokeStrategy).firstOrNull { it.a(apiType, apiVersion) } ?: return false
        val entry = request.callerLocalEntry ?: "${activity.packageName}.douyinapi.DouYinEntryActivity"
        request.callerPackage = activity.packageName
        val intent = Intent().setComponent(partner.entry()).putExtras(Bundle().also(request::toBundle))
            .putExtra("_bytedance_params_from_entry", entry)
        OpenAppManager.getInstance().startOpenApp(activity, intent, object : OpenAppManager.OpenAppCallback {
            override fun onResult(context: Context, resp: BaseResp) {
                OpenAppManager.getInstance().sendResponse(context, resp, entry)
            }

            override fun onCancel(context: Context) {
                val cancel = when (request) {
                    is Authorization.Request -> Authorization.Response()
                    is Share.Request -> Share.Response()
                    is ShareToContact.Request -> ShareToContact.Response()
                    is OpenRecord.Request -> OpenRecord.Response()
                    else -> CommonAbility.Response()
                }.apply { errorCode = -2; errorMsg = "cancel" }
                OpenAppManager.getInstance().sendResponse(context, cancel, entry)
            }
        })
        return true
    }
}
