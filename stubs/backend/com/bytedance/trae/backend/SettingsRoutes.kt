// Stand-in for the account settings servers: user info, pay status, credits, site-message unread count and privacy mode, kept per session in memory (test class path only).
package com.bytedance.trae.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.ConcurrentHashMap

/**
 * The settings sheet's endpoints, answered from what each session (its token) holds: the profile,
 * the paid tier (unpaid, "free", unless set), the credit packs (limit and usage; none unless set),
 * the unread site messages and the privacy mode ("close" unless switched).
 */
class SettingsRoutes(private val backend: LocalBackend) {
    class Profile(val screenName: String, val email: String = "", val avatarUrl: String = "")
    class CreditPack(val limit: Long, val used: Double)

    val profiles = ConcurrentHashMap<String, Profile>()
    val payIdentities = ConcurrentHashMap<String, String>()
    val creditPacks = ConcurrentHashMap<String, List<CreditPack>>()
    val unreadMessages = ConcurrentHashMap<String, Int>()
    val privacyModes = ConcurrentHashMap<String, String>()

    init {
        backend.route("POST", "/cloudide/api/v3/trae/GetUserInfo") { request, _ ->
            val profile = profiles[token(request)]
                ?: return@route json(JsonObject().apply { add("ResponseMetadata", JsonObject().apply { add("Error", JsonObject().apply { addProperty("Code", "NotFound") }) }) })
            json(JsonObject().apply {
                add("ResponseMetadata", JsonObject())
                add("Result", JsonObject().apply {
                    addProperty("ScreenName", profile.screenName)
                    addProperty("AvatarUrl", profile.avatarUrl)
                    addProperty("NonPlainTextEmail", profile.email)
                })
            })
        }
        backend.route("POST", "/trae/api/v2/pay/ide_user_pay_status") { request, _ -> payStatus(request) }
        backend.route("GET", "/trae/api/v1/pay/ide_user_pay_status") { request, _ -> payStatus(request) }
        backend.route("POST", "/trae/api/v2/pay/ide_user_ent_usage") { request, body ->
            val packs = JsonArray()
            creditPacks[token(request)].orEmpty().forEach { pack ->
                packs.add(JsonObject().apply {
                    add("entitlement_base_info", JsonObject().apply { add("quota", JsonObject().apply { addProperty("credits_limit", pack.limit) }) })
                    if (body?.get("require_usage")?.asBoolean == true) add("usage", JsonObject().apply { addProperty("credits_amount", pack.used) })
                })
            }
            backend.biz(0, "ok", JsonObject().apply { add("user_entitlement_pack_list", packs) })
        }
        backend.route("GET", "/api/remote/v1/site_messages/unread_count") { request, _ ->
            backend.biz(0, "ok", JsonObject().apply { addProperty("unread_count", unreadMessages[token(request)] ?: 0) })
        }
        backend.route("GET", "/trae/api/v1/privacy_mode/query") { request, _ ->
            json(JsonObject().apply {
                addProperty("code", 0)
                addProperty("privacy_status", privacyModes[token(request)] ?: "close")
            })
        }
        backend.route("POST", "/trae/api/v1/privacy_mode/operation") { request, body ->
            val status = body?.get("switch")?.asString?.takeIf { it == "open" || it == "close" }
                ?: return@route json(JsonObject().apply { addProperty("code", 400); addProperty("message", "switch must be open or close") })
            privacyModes[token(request)] = status
            json(JsonObject().apply { addProperty("code", 0) })
        }
    }

    private fun payStatus(request: RecordedRequest): MockResponse =
        backend.biz(0, "ok", JsonObject().apply { addProperty("user_pay_identity_str", payIdentities[token(request)] ?: "free") })

    private fun token(request: RecordedRequest): String =
        request.getHeader("X-Cloudide-Token")?.takeIf { it.isNotEmpty() } ?: request.getHeader("x-ide-token").orEmpty()

    private fun json(body: JsonObject) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())
}
