/*
 * Builds URLs whose typed addParam overrides each pass the name through ParamLimit before
 * delegating to UrlBuilder, while addBusinessParam adds a String value without that step.
 */
package com.bytedance.sdk.account.safety

import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.utils.UrlBuilder

class ParamLimitUrlBuilder(url: String) : UrlBuilder(url) {


    /**
     * Calls the base String overload directly rather than this class's override, so check is
     * skipped for these names.
     */
    fun addBusinessParam(name: String, value: String) {
        super.addParam(name, value)
    }

    override fun addParam(name: String, value: String) {
        check(name)
        super.addParam(name, value)
    }

    override fun addParam(name: String, value: Double) {
        check(name)
        super.addParam(name, value)
    }

    override fun addParam(name: String, value: Long) {
        check(name)
        super.addParam(name, value)
    }

    override fun addParam(name: String, value: Int) {
        check(name)
        super.addParam(name, value)
    }


    /**
     * Logs and throws IllegalArgumentException for any name ParamLimit does not list;
     * "multi_login" passes, "foo" throws, and the parameter is then never added.
     */
    private fun check(name: String) {
        if (!ParamLimit.isReservedKey(name)) {
            AccountLog.e(ParamLimitUrlBuilder::class.java.simpleName, "param key $name is not reserved")
            throw IllegalArgumentException("key $name is reserved")
        }
    }
}
