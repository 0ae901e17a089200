// Stand-in for the open SDK's API interface: authorisation, sharing, the partner app's capabilities, incoming intents.
package com.bytedance.sdk.open.douyin.api

import android.content.Intent
import com.bytedance.sdk.open.aweme.CommonConstants.InvokeStrategy
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.commonability.CommonAbility
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.ShareToContact
import com.bytedance.sdk.open.douyin.model.OpenRecord
import org.json.JSONException

interface DouYinOpenApi {
    @Throws(JSONException::class) fun authorize(request: Authorization.Request): Boolean
    @Throws(JSONException::class) fun authorize(request: Authorization.Request, invokeStrategy: InvokeStrategy): Boolean
    fun authorizeInThirdApp(request: Authorization.Request): Boolean
    fun authorizeWeb(request: Authorization.Request): Boolean
    fun preloadAuthorizeWeb(request: Authorization.Request): Boolean
    fun getSdkVersion(): String
    fun getWapUrlIfAuthByWap(response: Authorization.Response?): String?
    fun handleIntent(intent: Intent?, eventHandler: IApiEventHandler?): Boolean
    fun isAppInstalled(): Boolean
    fun isAppSupportAuthorization(): Boolean
    fun isAppSupportAuthorization(includeOther: Boolean): Boolean
    fun isAppSupportMixShare(): Boolean
    fun isAppSupportShare(): Boolean
    fun isAppSupportShareCardToContact(): Boolean
    fun isAppSupportShareToContacts(): Boolean
    fun isAppSupportShareToImageAlbum(): Boolean
    fun isAppSupportShareToPublish(): Boolean
    fun isAppSupportVerification(): Boolean
    fun isShareSupportFileProvider(): Boolean
    fun isSupportApi(apiType: Int, apiVersion: Int): Boolean
    fun isSupportApi(apiType: Int, apiVersion: Int, invokeStrategy: InvokeStrategy): Boolean
    fun isSupportCommonAbility(ability: Int): Boolean
    fun isSupportOpenRecordPage(): Boolean
    fun isSupportShareLunaMusic(): Boolean
    fun isSupportSwitchAccount(): Boolean
    fun openCommon(request: CommonAbility.Request): Boolean
    fun openCommon(request: CommonAbility.Request, invokeStrategy: InvokeStrategy): Boolean
    fun openRecordPage(request: OpenRecord.Request): Boolean
    fun openRecordPage(request: OpenRecord.Request, invokeStrategy: InvokeStrategy): Boolean
    fun share(request: Share.Request): Boolean
    fun share(request: Share.Request, invokeStrategy: InvokeStrategy): Boolean
    fun shareToContacts(request: ShareToContact.Request): Boolean
    fun shareToContacts(request: ShareToContact.Request, invokeStrategy: InvokeStrategy): Boolean
}
