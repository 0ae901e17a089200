/*
 * Reads token-refresh tuning values and per-identity interceptor filters from a JSON settings
 * object, and falls back to built-in defaults whenever the config, a key or a value is missing or
 * malformed. Each property getter goes through obtainCacheEntry. That method prefers a non-empty
 * debug override string, otherwise reloads remote settings at most once per five seconds, and
 * stores the parsed filters next to the JSON in one volatile entry. The public shouldRefresh and
 * shouldGateRequest read the current thresholds and clock, then pass them to internal overloads
 * that take every input as a parameter.
 */
package com.bytedance.trae.network

import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.trae.utils.logger.FLogger
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

internal object TokenRefreshConfig {
    private const val TAG = "TokenRefreshConfig"
    
    /**
     * Remote settings are re-read only after this many milliseconds; an override entry never
     * expires by time.
     */
    private const val CONFIG_CACHE_TTL_MS = 5_000L
    private const val DEFAULT_REQUEST_GATE_ENABLED = true
    /**
     * 5 * 60 * 60 = 18000 seconds, five hours; the getters multiply by 1000, giving 18,000,000 ms.
     */
    private const val DEFAULT_REQUEST_GATE_EXPIRY_THRESHOLD_SEC = 5 * 60 * 60L
    private const val DEFAULT_INTERCEPTOR_ENABLED = true
    private const val DEFAULT_EXCHANGE_FAILURE_LOGOUT_ENABLED = false
    private const val DEFAULT_EXPIRY_THRESHOLD_SEC = 5 * 60 * 60L
    /**
     * Zero leaves refresh by exchange age off.
     */
    private const val DEFAULT_PERIODIC_INTERVAL_SEC = 0L
    private const val DEFAULT_REFRESH_IF_NEEDED_ON_ENTER_BACKGROUND = false
    private const val MAX_PATH_RULES_PER_LIST = 100
    private const val MAX_PATH_PATTERN_LENGTH = 512
    
    /**
     * One load's snapshot; overrideValue holds the raw override string that produced it, or null
     * for a remote-settings load, which is how obtainCacheEntry tells the two apart.
     */
    private data class CacheEntry(
        val config: JsonObject?,
        val loadedAtMs: Long,
        val overrideValue: String?,
        val interceptorFilters: Map<String, InterceptorFilter>
    )
    
    /**
     * Replaced whole and never mutated, so a reader sees one consistent entry; two threads may
     * both reload, and the later write wins.
     */
    @Volatile
    private var cachedEntry: CacheEntry? = null
    
    /**
     * Every property read calls obtainCacheEntry, so it may trigger a reload.
     */
    val expiryThresholdMs: Long
        get() = getLong("expiry_threshold_sec", DEFAULT_EXPIRY_THRESHOLD_SEC) * 1000L
    
    val requestGateExpiryThresholdMs: Long
        get() = getLong(
            "request_gate_expiry_threshold_sec",
            DEFAULT_REQUEST_GATE_EXPIRY_THRESHOLD_SEC
        ) * 1000L
    
    val periodicIntervalMs: Long
        get() {
            val intervalSec = getLong("periodic_interval_sec", DEFAULT_PERIODIC_INTERVAL_SEC)
            // Negative configured values collapse to 0, which shouldRefresh treats as off.
            return if (intervalSec > 0L) intervalSec * 1000L else 0L
        }
    
    val refreshIfNeededOnEnterBackground: Boolean
        get() = getBoolean(
            "refresh_if_needed_on_enter_background",
            DEFAULT_REFRESH_IF_NEEDED_ON_ENTER_BACKGROUND
        )
    
    val interceptorEnabled: Boolean
        get() = getBoolean("interceptor_enabled", DEFAULT_INTERCEPTOR_ENABLED)
    
    val exchangeFailureLogoutEnabled: Boolean
        get() = getBoolean(
            "exchange_failure_logout_enabled",
            DEFAULT_EXCHANGE_FAILURE_LOGOUT_ENABLED
        )
    
    val requestGateEnabled: Boolean
        get() = getBoolean("request_gate_enabled", DEFAULT_REQUEST_GATE_ENABLED)
    
    fun getInterceptorFilter(identity: String): InterceptorFilter {
        // "bytecloud" maps to "sso", "enterprise" to "tob", and any other identity, unknown ones
        // included, to "toc".
        val bucket = when (identity) {
            "bytecloud" -> "sso"
            "enterprise" -> "tob"
            else -> "toc"
        }
        
        // A bucket missing from the config gets ALLOW_ALL.
        return obtainCacheEntry().interceptorFilters[bucket] ?: InterceptorFilter.ALLOW_ALL
    }
    
    internal fun parseInterceptorFilter(identityObj: JsonObject): InterceptorFilter {
        return InterceptorFilter(
            whitelistHostTypes = getStringSet(identityObj, "whitelist_host_types"),
            blacklistHostTypes = getStringSet(identityObj, "blacklist_host_types"),
            whitelistHosts = getStringSet(identityObj, "whitelist_hosts"),
            blacklistHosts = getStringSet(identityObj, "blacklist_hosts"),
            whitelistPaths = getPathRules(identityObj, "whitelist_paths"),
            blacklistPaths = getPathRules(identityObj, "blacklist_paths")
        )
    }
    
    /**
     * Uses the live clock and the current config thresholds; the overload below holds the logic.
     */
    fun shouldRefresh(expireAtMs: Long, lastExchangeAtSec: Long): Boolean {
        return shouldRefresh(
            expireAtMs = expireAtMs,
            lastExchangeAtSec = lastExchangeAtSec,
            nowMs = System.currentTimeMillis(),
            expiryThresholdMs = expiryThresholdMs,
            periodicIntervalMs = periodicIntervalMs
        )
    }

    fun shouldGateRequest(expireAtMs: Long): Boolean {
        return shouldGateRequest(
            expireAtMs = expireAtMs,
            nowMs = System.currentTimeMillis(),
            expiryThresholdMs = requestGateExpiryThresholdMs,
            enabled = requestGateEnabled
        )
    }
    
    // A non-empty debug override wins over remote settings and stays cached until it changes.
    private fun obtainCacheEntry(): CacheEntry {
        // An override reader that throws counts as no override.
        val overridePayload = runCatching { DebugSettings.getTokenRefreshConfigOverride() }.getOrDefault("")
        val now = System.currentTimeMillis()
        val current = cachedEntry

        if (overridePayload.isNotEmpty()) {
            // The same string gives the same parse, so it is reused instead of reparsed on every
            // getter call.
            if (current != null && current.overrideValue == overridePayload) {
                return current
            }
            // Malformed override JSON gives a null config, so every getter returns defaults, yet
            // the entry is still cached under this string and the bad text is not reparsed.
            val parsedOverride = runCatching {
                JsonParser.parseString(overridePayload).asJsonObject
            }.getOrNull()
            return createCacheEntry(parsedOverride, now, overridePayload).also {
                cachedEntry = it
            }
        }

        // An override entry is never reused here, so once the override is cleared the next call
        // reloads remote settings at once.
        if (current != null &&
            current.overrideValue == null &&
            now - current.loadedAtMs < CONFIG_CACHE_TTL_MS
        ) {
            return current
        }

        // On failure the config is null and that entry is cached for the TTL, so getters return
        // defaults for up to five seconds.
        val configResult = runCatching {
            SettingsManager.obtain(ITokenRefreshSettings::class.java)?.config
        }
        configResult.exceptionOrNull()?.let {
            // The logger call is wrapped too, so a logging failure cannot escape.
            runCatching { FLogger.e(TAG, "obtain token refresh settings failed", it) }
        }

        return createCacheEntry(
            config = configResult.getOrNull(),
            loadedAtMs = now,
            overrideValue = null
        ).also {
            cachedEntry = it
        }
    }

    private fun createCacheEntry(
        config: JsonObject?,
        loadedAtMs: Long,
        overrideValue: String?
    ): CacheEntry {
        // A missing or non-object interceptor_filter leaves the filter map empty.
        val filtersJson = runCatching { config?.getAsJsonObject("interceptor_filter") }.getOrNull()
        // Only these three buckets are read; other keys are ignored, and a bucket that is absent
        // or not an object is skipped.
        val interceptorFilters = listOf("toc", "tob", "sso").mapNotNull { bucket ->
            val identityJson = runCatching { filtersJson?.getAsJsonObject(bucket) }.getOrNull()
            identityJson?.let { bucket to parseInterceptorFilter(it) }
        }.toMap()
        return CacheEntry(
            config = config,
            loadedAtMs = loadedAtMs,
            overrideValue = overrideValue,
            interceptorFilters = interceptorFilters
        )
    }

    private fun getLong(key: String, defaultValue: Long): Long {
        // A missing key, a non-primitive or an unparsable value all give the default, e.g.
        // "expiry_threshold_sec": "abc" makes asLong throw and yields defaultValue.
        val config = obtainCacheEntry().config ?: return defaultValue
        return runCatching {
            config.get(key)?.takeIf { it.isJsonPrimitive }?.asLong ?: defaultValue
        }.getOrDefault(defaultValue)
    }
    
    private fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        val config = obtainCacheEntry().config ?: return defaultValue
        return runCatching {
            config.get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: defaultValue
        }.getOrDefault(defaultValue)
    }
    
    private fun getStringSet(obj: JsonObject, key: String): Set<String> {
        // Non-string elements are dropped, and duplicates merge after uppercasing, e.g.
        // ["api","API"] becomes {"API"}.
        val arr = runCatching { obj.getAsJsonArray(key) }.getOrNull() ?: return emptySet()
        return arr.mapNotNull { element ->
            runCatching { element.asString.uppercase() }.getOrNull()
        }.toSet()
    }

    private fun getPathRules(obj: JsonObject, key: String): List<TokenRefreshPathRule> {
        val arr = runCatching { obj.getAsJsonArray(key) }.getOrNull() ?: return emptyList()
        // Warns once and keeps the first 100 entries.
        if (arr.size() > MAX_PATH_RULES_PER_LIST) {
            logConfigWarning("$key exceeds $MAX_PATH_RULES_PER_LIST entries; extras ignored")
        }

        // The index is the position in the original array, because take keeps the order before
        // mapIndexedNotNull; distinct then drops repeated rules by equality.
        return arr.asSequence()
            .take(MAX_PATH_RULES_PER_LIST)
            .mapIndexedNotNull { index, element ->
                parsePathRule(element)?.takeIf { isValidPathPattern(it.pattern) }
                    ?: run {
                        logConfigWarning("invalid $key entry at index $index")
                        null
                    }
            }
            .distinct()
            .toList()
    }

    private fun parsePathRule(element: JsonElement): TokenRefreshPathRule? {
        // A bare string is an exact-match rule.
        if (element.isJsonPrimitive && element.asJsonPrimitive.isString) {
            return TokenRefreshPathRule(TokenRefreshPathMatchType.EXACT, element.asString)
        }

        if (!element.isJsonObject) {
            return null
        }

        val obj = element.asJsonObject
        // match_type is case-insensitive; a missing field or an unknown name drops the rule.
        val matchType = runCatching {
            TokenRefreshPathMatchType.valueOf(obj.get("match_type").asString.uppercase())
        }.getOrNull() ?: return null
        val pattern = runCatching { obj.get("pattern").asString }.getOrNull() ?: return null
        return TokenRefreshPathRule(matchType, pattern)
    }

    private fun isValidPathPattern(pattern: String): Boolean {
        // A pattern must start with "/", be at most 512 characters long and contain no query or
        // fragment marker, so "/api?x=1" is rejected.
        return pattern.startsWith("/") &&
            pattern.length <= MAX_PATH_PATTERN_LENGTH &&
            '?' !in pattern &&
            '#' !in pattern
    }

    private fun logConfigWarning(message: String) {
        runCatching { FLogger.w(TAG, message) }
    }
    
    internal fun shouldGateRequest(
        expireAtMs: Long,
        nowMs: Long,
        expiryThresholdMs: Long,
        enabled: Boolean
    ): Boolean {
        if (!enabled) return false
        // A threshold of zero or less, or an unknown expiry (zero or less), turns gating off.
        if (expiryThresholdMs <= 0L || expireAtMs <= 0L) return false
        // Already-expired tokens also gate, since the remaining time is negative; e.g. expiry four
        // hours away is 14,400,000 ≤ 18,000,000, so it returns true.
        return expireAtMs - nowMs <= expiryThresholdMs
    }

    internal fun shouldRefresh(
        expireAtMs: Long,
        lastExchangeAtSec: Long,
        nowMs: Long,
        expiryThresholdMs: Long,
        periodicIntervalMs: Long
    ): Boolean {
        // The expiry window is checked first and holds the same rule as the gate check.
        if (expiryThresholdMs > 0L && expireAtMs > 0L && expireAtMs - nowMs <= expiryThresholdMs) {
            return true
        }

        if (periodicIntervalMs > 0L) {
            // A token never exchanged counts as due.
            if (lastExchangeAtSec <= 0L) {
                return true
            }
            // lastExchangeAtSec is in seconds; e.g. with an interval of 3,600,000 ms and the last
            // exchange two hours ago, 7,200,000 ≥ 3,600,000 gives true.
            if (nowMs - lastExchangeAtSec * 1000L >= periodicIntervalMs) {
                return true
            }
        }

        return false
    }
}
