/*
 * Decides whether an interceptor applies to a request by checking host type, host and path
 * separately against whitelist and blacklist collections. An empty whitelist admits everything,
 * and in all three checks a value that appears in both lists is rejected because the blacklist
 * also rejects it. ALLOW_ALL leaves every collection empty, so each check returns true.
 */
package com.bytedance.trae.network

/**
 * 拦截器过滤配置
 *
 * 通过白名单/黑名单控制拦截器作用域。
 *
 * 判断逻辑（短路返回）：
 * 1. hostType 白名单非空 → 不在则拒绝
 * 2. hostType 黑名单 → 在则拒绝；否则通过
 * 3. host 白名单非空 → 不匹配则拒绝
 * 4. host 黑名单 → 匹配则拒绝；否则通过
 * 5. path 黑名单 → 匹配则拒绝；否则通过
 * 6. path 白名单非空 → 不匹配则拒绝；匹配则通过
 *
 * host 匹配：忽略大小写，与条目相同或为其子域名。
 */
internal data class InterceptorFilter(
    val whitelistHostTypes: Set<String> = emptySet(),
    val blacklistHostTypes: Set<String> = emptySet(),
    val whitelistHosts: Set<String> = emptySet(),
    val blacklistHosts: Set<String> = emptySet(),
    val whitelistPaths: List<TokenRefreshPathRule> = emptyList(),
    val blacklistPaths: List<TokenRefreshPathRule> = emptyList(),
) {
    /** 检查 hostType 是否允许执行 */
    fun isHostTypeAllowed(hostType: String): Boolean {
        // For example, with whitelist {x, y} and blacklist {y}, "y" passes the first test but is
        // rejected by the second.
        if (whitelistHostTypes.isNotEmpty() && hostType !in whitelistHostTypes) return false
        if (hostType in blacklistHostTypes) return false
        return true
    }

    /** 检查 host 是否允许执行 */
    fun isHostAllowed(host: String): Boolean {
        if (whitelistHosts.isNotEmpty()) {
            // Matching ignores case and needs a dot before the suffix: entry "b.c" matches "B.C"
            // and "a.b.c" but not "ab.c".
            val matched = whitelistHosts.any { h ->
                host.equals(h, ignoreCase = true) || host.endsWith(".$h", ignoreCase = true)
            }
            if (!matched) return false
        }
        val blocked = blacklistHosts.any { h ->
            host.equals(h, ignoreCase = true) || host.endsWith(".$h", ignoreCase = true)
        }
        if (blocked) return false
        return true
    }

    /** 检查 path 是否允许执行 */
    fun isPathAllowed(path: String): Boolean {
        // The blacklist is tested first, so a path matched by rules in both lists is rejected.
        if (blacklistPaths.any { it.matches(path) }) return false
        if (whitelistPaths.isNotEmpty() && whitelistPaths.none { it.matches(path) }) return false
        return true
    }

    companion object {
        /** 不设任何过滤条件，全部放行 */
        val ALLOW_ALL = InterceptorFilter()
    }
}
