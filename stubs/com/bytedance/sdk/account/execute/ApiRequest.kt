// Stand-in for the account (passport) SDK's request description: a passport path, its method, params and headers.
package com.bytedance.sdk.account.execute

class ApiRequest private constructor(
    @JvmField val url: String, @JvmField val method: String, @JvmField val params: Map<String, String?>,
    @JvmField val headers: Map<String, String> = emptyMap(),
) {
    class Builder {
        private var url = ""
        private val params = LinkedHashMap<String, String?>()
        private val headers = LinkedHashMap<String, String>()

        fun url(url: String) = apply { this.url = url }

        fun parameter(key: String, value: String?) = apply { params[key] = value }

        fun parameters(params: Map<String, String?>?) = apply { params?.let { this.params.putAll(it) } }

        fun parameters(params: Map<String, String?>?, extra: Map<String, String?>?) = parameters(params).parameters(extra)

        fun addHeader(name: String, value: String) = apply { headers[name] = value }

        fun post() = ApiRequest(url, "POST", params, headers)

        fun get() = ApiRequest(url, "GET", params, headers)
    }
}
