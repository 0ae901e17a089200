/*
 * Chooses the voice transcription route by trying the remote config source first, then the cached
 * last good config, then a built-in DOUBAO default. Each candidate string goes through parse,
 * which accepts only small JSON objects with schema version 1, a usable revision and a known
 * provider, and returns null instead of throwing. Only a remote string that parses gets written to
 * the cache. snapshot then applies the enterprise override on top of whichever source won.
 */
package com.bytedance.trae.conversation.voice

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.util.Locale

internal class DefaultVoiceTranscriptionRouteProvider(
    private val remoteSource: VoiceTranscriptionRouteConfigSource,
    private val cache: VoiceTranscriptionRouteCache,
    private val enterpriseAccountReader: VoiceTranscriptionEnterpriseAccountReader =
        VoiceTranscriptionEnterpriseAccountReader { false },
) : VoiceTranscriptionRouteProvider {
    override fun snapshot(): VoiceTranscriptionRouteSnapshot {
        val remoteSnapshot = configuredSnapshot()
        // Enterprise accounts are forced onto RTC with ENTERPRISE_POLICY as the source, but a
        // DISABLED route stays disabled whether it came from remote, cache or default.
        if (enterpriseAccountReader.isEnterpriseAccount() &&
            remoteSnapshot.route != VoiceTranscriptionRoute.DISABLED
        ) {
            return remoteSnapshot.copy(
                route = VoiceTranscriptionRoute.RTC,
                source = VoiceTranscriptionRouteSource.ENTERPRISE_POLICY,
            )
        }
        return remoteSnapshot
    }

    // Remote config first, then the last good cached config, then the built-in default.
    private fun configuredSnapshot(): VoiceTranscriptionRouteSnapshot {
        // A read that throws is treated like a missing config and falls through to the cache.
        val rawConfig = runCatching { remoteSource.read() }.getOrNull()
        parse(rawConfig)?.let { snapshot ->
            runCatching { cache.write(rawConfig.orEmpty()) }
            return snapshot.copy(source = VoiceTranscriptionRouteSource.REMOTE)
        }

        parse(runCatching { cache.read() }.getOrNull())?.let { snapshot ->
            return snapshot.copy(source = VoiceTranscriptionRouteSource.LAST_GOOD)
        }

        return DEFAULT_SNAPSHOT
    }

    private fun parse(rawConfig: String?): VoiceTranscriptionRouteSnapshot? {
        if (rawConfig.isNullOrBlank()) return null
        // Length is counted in chars, so a config longer than 4096 is rejected before any JSON
        // parsing.
        if (rawConfig.length > MAX_CONFIG_LENGTH) return null
        return runCatching {
            // Malformed JSON or a non-object root throws inside runCatching and yields null.
            val root = JsonParser.parseString(rawConfig).asJsonObject
            val schemaVersion = root.numberMember("schema_version")
                ?: return@runCatching null
            // BigDecimal compareTo ignores scale, so 1 and 1.0 both pass, while a string "1" was
            // already turned into null by numberMember.
            if (schemaVersion.compareTo(BigDecimal.valueOf(SUPPORTED_SCHEMA_VERSION.toLong())) != 0) {
                return@runCatching null
            }
            val revision = root.stringMember("revision") ?: return@runCatching null
            val sanitizedRevision = revision.trim()
            if (sanitizedRevision.isEmpty() || sanitizedRevision.length > MAX_REVISION_LENGTH) {
                return@runCatching null
            }
            // Matching is trimmed and case-insensitive, so " RTC " maps to RTC, and an unknown
            // provider rejects the whole config.
            val route = root.stringMember("provider")
                ?.trim()
                ?.lowercase(Locale.ROOT)
                ?.let { provider ->
                    when (provider) {
                        "doubao" -> VoiceTranscriptionRoute.DOUBAO
                        "rtc" -> VoiceTranscriptionRoute.RTC
                        "disabled" -> VoiceTranscriptionRoute.DISABLED
                        else -> null
                    }
                }
                ?: return@runCatching null
            VoiceTranscriptionRouteSnapshot(
                route = route,
                schemaVersion = SUPPORTED_SCHEMA_VERSION,
                revision = sanitizedRevision,
                source = VoiceTranscriptionRouteSource.REMOTE,
            )
        }.getOrNull()
    }

    private fun JsonObject.numberMember(name: String): BigDecimal? {
        val primitive = get(name)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return null
        return primitive.takeIf { it.isNumber }?.asBigDecimal
    }

    private fun JsonObject.stringMember(name: String): String? {
        val primitive = get(name)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return null
        return primitive.takeIf { it.isString }?.asString
    }

    private companion object {
        const val SUPPORTED_SCHEMA_VERSION = 1
        const val MAX_CONFIG_LENGTH = 4 * 1024
        const val MAX_REVISION_LENGTH = 128
        val DEFAULT_SNAPSHOT = VoiceTranscriptionRouteSnapshot(
            route = VoiceTranscriptionRoute.DOUBAO,
            schemaVersion = SUPPORTED_SCHEMA_VERSION,
            revision = "builtin-default",
            source = VoiceTranscriptionRouteSource.DEFAULT,
        )
    }
}
