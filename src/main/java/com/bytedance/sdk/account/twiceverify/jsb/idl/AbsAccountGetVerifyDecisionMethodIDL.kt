/*
 * Declares the JS bridge method "account.getVerifyDecision" with private access, leaving the
 * handler to subclasses. The nested interfaces describe its input, an optional numeric afid, and
 * its output, a required map stored under verifyDecision. The bridge registry reads the
 * annotations on these getters and properties to map JSON keys onto the models.
 */
package com.bytedance.sdk.account.twiceverify.jsb.idl

import com.bytedance.sdk.xbridge.cn.registry.core.IDLXBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeMethodName
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeParamField
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeParamModel
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgePermission
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeResultModel
import com.bytedance.sdk.xbridge.cn.registry.core.bridgeInterfaces.XCoreIDLBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseParamModel
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseResultModel

/**
 * Both generic arguments are the nested models below, so a subclass receives
 * AccountGetVerifyDecisionParamModel and must fill AccountGetVerifyDecisionResultModel.
 */
abstract class AbsAccountGetVerifyDecisionMethodIDL : XCoreIDLBridgeMethod<AbsAccountGetVerifyDecisionMethodIDL.AccountGetVerifyDecisionParamModel, AbsAccountGetVerifyDecisionMethodIDL.AccountGetVerifyDecisionResultModel>(){
    @get:XBridgeMethodName(
        name="account.getVerifyDecision",
        params=[""],
        results=["verifyDecision"],
    )
    override val name: String
        get() = "account.getVerifyDecision"

    /**
     * The permission annotation and the returned value both give PRIVATE.
     */
    @get:XBridgePermission(IDLXBridgeMethod.Access.PRIVATE)
    override val access: IDLXBridgeMethod.Access
        get() = IDLXBridgeMethod.Access.PRIVATE

    @XBridgeParamModel
    interface AccountGetVerifyDecisionParamModel:XBaseParamModel{
        /**
         * Not required, so a subclass must handle a null afid when the caller omits the key.
         */
        @get:XBridgeParamField(isGetter = true, keyPath ="afid", required = false)
        val afid: Number?
    }

    @XBridgeResultModel
    interface AccountGetVerifyDecisionResultModel:XBaseResultModel{
        /**
         * Marked required on both get and set, so the handler has to assign a map before returning
         * a result.
         */
        @get:XBridgeParamField(isGetter = true, keyPath ="verifyDecision", required = true)
        @set:XBridgeParamField(isGetter = false, keyPath ="verifyDecision", required = true)
        var verifyDecision: Map<String,Any>
    }
}
