/*
 * Declares the "showAuthCaptchaPopUp" bridge call: its name, its private access level, a parameter
 * model filled from the caller's "clientKey" and "mobile" fields, and a result model that carries
 * "errCode" and "errMsg" back. A concrete subclass supplies handle(), which receives a
 * ShowAuthCaptchaPopUpParamModel and completes with a ShowAuthCaptchaPopUpResultModel. The
 * annotations tie each Kotlin property to a key path in the bridge payload.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.jsb

import com.bytedance.sdk.xbridge.cn.registry.core.IDLXBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeMethodName
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeModelExtension
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeParamField
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeParamModel
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgePermission
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeResultModel
import com.bytedance.sdk.xbridge.cn.registry.core.bridgeInterfaces.XCoreIDLBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseParamModel
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseResultModel

abstract class AbsShowAuthCaptchaPopUpMethodIDL :
    XCoreIDLBridgeMethod<AbsShowAuthCaptchaPopUpMethodIDL.ShowAuthCaptchaPopUpParamModel, AbsShowAuthCaptchaPopUpMethodIDL.ShowAuthCaptchaPopUpResultModel>() {
  /**
   * The name, params and results listed here repeat the name property and the keyPath values of
   * the two models, so a change to one has to be copied to the others.
   */
  @XBridgeMethodName(
      name = "showAuthCaptchaPopUp",
      params = ["clientKey", "mobile"],
      results = ["errCode", "errMsg"],
  )
  public override val name: String = "showAuthCaptchaPopUp"

  /**
   * Access is declared PRIVATE in both the annotation and the overriding property, and the two
   * agree.
   */
  @XBridgePermission(permission = IDLXBridgeMethod.Access.PRIVATE)
  public override val access: IDLXBridgeMethod.Access = IDLXBridgeMethod.Access.PRIVATE

  @XBridgeParamModel
  public interface ShowAuthCaptchaPopUpParamModel : XBaseParamModel {
    /**
     * Both parameters are marked required, and neither property is nullable, so a handler reads
     * them directly without null checks.
     */
    @get:XBridgeParamField(
        isGetter = true,
        keyPath = "clientKey",
        required = true,
    )
    public val clientKey: String

    @get:XBridgeParamField(
        isGetter = true,
        keyPath = "mobile",
        required = true,
    )
    public val mobile: String
  }

  @XBridgeResultModel
  public interface ShowAuthCaptchaPopUpResultModel : XBaseResultModel {
    /**
     * The setter annotation lets the handler write errCode and errMsg, and the getter annotation
     * exposes the same keys. The subclass writes either -1 with "cancel" or 0 with "success".
     */
    @set:XBridgeParamField(
        isGetter = false,
        keyPath = "errCode",
        required = true,
    )
    @get:XBridgeParamField(
        isGetter = true,
        keyPath = "errCode",
        required = true,
    )
    public var errCode: Number

    @set:XBridgeParamField(
        isGetter = false,
        keyPath = "errMsg",
        required = true,
    )
    @get:XBridgeParamField(
        isGetter = true,
        keyPath = "errMsg",
        required = true,
    )
    public var errMsg: String
  }

  public companion object {
    @XBridgeModelExtension
    public val extensionMetaInfo: Map<String, Any> = mapOf(
        "TicketID" to "28486",
    )
  }
}
