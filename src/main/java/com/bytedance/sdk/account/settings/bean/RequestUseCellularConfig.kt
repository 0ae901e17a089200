/*
 * Holds the settings that send selected request paths over the cellular network, with optional
 * IPv4 and alternative-network tuning, and builds them from a JSON settings object. fromJson reads
 * each key with its own default and uses the caller's defaultConfig only when the whole object is
 * null, while getDefault gives a disabled instance. Every instance, however built, passes through
 * the init block, which copies paths and appends a fixed list of login and bind endpoints, so
 * those paths are present even when the settings list none.
 */
package com.bytedance.sdk.account.settings.bean

import com.bytedance.sdk.account.utils.isNotNullOrEmpty
import kotlin.jvm.JvmStatic
import org.json.JSONObject

data class RequestUseCellularConfig(
    val isEnable: Boolean = false,
    // 是否只对特定运营商处理
    val carriers: MutableSet<String>,
    // 请求指定接口走指定网络
    var paths: MutableSet<String>,
    // 是否进行ipv4 通道优化
    val isEnableIpv4Opt: Boolean,
    // 只对特定运营商进行ipv4通道优化
    val ipv4OptCarriers: MutableSet<String>,
    // ipv4通道优化对应host
    val ipv4Host: String,
    // 是否启用备用网络优化
    val isEnableAlternativeNetOpt: Boolean
) {

    companion object {
        private const val KEY_ENABLE = "enable"
        private const val KEY_CARRIER = "carrier"
        private const val KEY_PATH = "path"
        private const val KEY_ENABLE_IPV4_OPT = "enable_ipv4_opt"
        private const val KEY_IPV4_OPT_CARRIER = "ipv4_opt_carrier"
        private const val KEY_IPV4_HOST = "ipv4_host"
        private const val KEY_ENABLE_ALTERNATIVE_NET_OPT = "enable_alternative_net_opt"

        @JvmStatic
        fun fromJson(json: JSONObject?, defaultConfig: RequestUseCellularConfig): RequestUseCellularConfig {
            // A null object returns defaultConfig untouched, but an object that lacks keys yields
            // a disabled config built from the per-key defaults below.
            if (json == null) {
                return defaultConfig
            }
            val enable = json.optBoolean(KEY_ENABLE, false)

            // Each array is read into a LinkedHashSet, so duplicates collapse and the first-seen
            // order is kept, and empty entries are skipped; for example ["a","","a"] becomes {a}.
            val carriers = LinkedHashSet<String>()
            val carrierJsonArray = json.optJSONArray(KEY_CARRIER)
            if (carrierJsonArray != null && carrierJsonArray.length() > 0) {
                for (index in 0 until carrierJsonArray.length()) {
                    val carrier = carrierJsonArray.optString(index)
                    if (carrier.isNotNullOrEmpty()) {
                        carriers.add(carrier)
                    }
                }
            }

            val paths = LinkedHashSet<String>()
            val pathJsonArray = json.optJSONArray(KEY_PATH)
            if (pathJsonArray != null && pathJsonArray.length() > 0) {
                for (index in 0 until pathJsonArray.length()) {
                    val path = pathJsonArray.optString(index)
                    if (path.isNotNullOrEmpty()) {
                        paths.add(path)
                    }
                }
            }

            // Both optimisations are gated by the master switch, so enable=false with
            // enable_ipv4_opt=true still gives isEnableIpv4Opt=false; the ipv4 carrier set and
            // host are read whatever enable is.
            val enableIpv4Opt = enable && json.optBoolean(KEY_ENABLE_IPV4_OPT, false)
            val ipv4OptCarriers = LinkedHashSet<String>()
            val ipv4OptCarrierJsonArray = json.optJSONArray(KEY_IPV4_OPT_CARRIER)
            if (ipv4OptCarrierJsonArray != null && ipv4OptCarrierJsonArray.length() > 0) {
                for (index in 0 until ipv4OptCarrierJsonArray.length()) {
                    val carrier = ipv4OptCarrierJsonArray.optString(index)
                    if (carrier.isNotNullOrEmpty()) {
                        ipv4OptCarriers.add(carrier)
                    }
                }
            }
            // A missing ipv4_host yields an empty string rather than null.
            val ipv4Host = json.optString(KEY_IPV4_HOST, "")
            val enableAlternativeNetOpt = enable && json.optBoolean(KEY_ENABLE_ALTERNATIVE_NET_OPT, false)

            return RequestUseCellularConfig(
                isEnable = enable,
                carriers = carriers,
                paths = paths,
                isEnableIpv4Opt = enableIpv4Opt,
                ipv4OptCarriers = ipv4OptCarriers,
                ipv4Host = ipv4Host,
                isEnableAlternativeNetOpt = enableAlternativeNetOpt
            )
        }

        /**
         * 本地默认值
         * 默认不生效
         */
        @JvmStatic
        fun getDefault(): RequestUseCellularConfig {
            // 默认不生效
            return RequestUseCellularConfig(
                carriers = mutableSetOf(),
                paths = mutableSetOf(),
                isEnableIpv4Opt = false,
                ipv4OptCarriers = mutableSetOf(),
                isEnableAlternativeNetOpt = false,
                ipv4Host = "",
            )
        }
    }

    /**
     * toMutableSet builds a new set, so the set the caller passed in is not modified, and adding a
     * path that is already present changes nothing.
     */
    init {
        // 添加默认走蜂窝网络的接口
        this.paths = paths.toMutableSet().apply {
            this.add("/passport/auth/one_login/")
            this.add("/passport/auth/one_login_only/")
            this.add("/passport/auth/validate_mobile_login/")
            this.add("/passport/mobile/bind_login/")
            this.add("/passport/auth/one_login_with_mask_mobile/")
            this.add("/passport/complex_env/one_login/")
        }
    }

}
