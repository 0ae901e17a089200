// Stand-in for the passport and login (TraeAuth) servers: SMS codes, sign-in, sessions, tokens and devices kept in memory (test class path only).
package com.bytedance.trae.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

/**
 * The passport (SMS code, phone, one-click, Douyin with its phone binding, recent-account and restore sign-in, trusted users), the
 * intranet SSO page, the enterprise email sign-in (code mailed per address and checked), and
 * the login host's session chain (login → refresh token, whose exchange for a JWT is LocalBackend's,
 * user info, check-login, devices).
 * Sign-in answers are computed from this state: a code is accepted only when it is the one issued
 * for the number; each device counts against the account's device limit.
 */
class LoginRoutes(private val backend: LocalBackend) {
    class User(val userId: String, val phone: String, val screenName: String, var isNew: Boolean) {
        val secUserId = "sec-$userId"
        var email = ""
        var tenantId = ""
        /** The region the login host answers for the account (user info, check-login). */
        var region = "CN"
        val devices = CopyOnWriteArrayList<String>()
    }

    /** Accounts by phone number (Douyin accounts by "douyin:<open id>", enterprise ones by "enterprise:<email>", intranet ones by name); each signs up on its first sign-in. */
    val users = ConcurrentHashMap<String, User>()

    /** The last code issued for each number. */
    val issuedCodes = ConcurrentHashMap<String, String>()

    /** Numbers whose account is pending deletion, with the token that restores it. */
    val pendingDeletion = ConcurrentHashMap<String, String>()

    var maxDevices = 3

    private val passportSessions = ConcurrentHashMap<String, User>()
    private val ssoCodes = ConcurrentHashMap<String, User>()
    private val douyinCodes = ConcurrentHashMap<String, String>()

    /** Douyin's side of its authorization: a code for the Douyin account [openId], as the Douyin app answers it. */
    fun douyinAuthCode(openId: String): String = UUID.randomUUID().toString().also { douyinCodes[it] = openId }

    /** Douyin accounts (open ids) the passport signs in only once a phone is bound to them. */
    val douyinNeedsPhone: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val bindProfiles = ConcurrentHashMap<String, String>()
    private val cloudideSessions = ConcurrentHashMap<String, User>()
    private val refreshTokens = ConcurrentHashMap<String, User>()
    private val jwts = ConcurrentHashMap<String, User>()
    private val deviceLimitTokens = ConcurrentHashMap<String, Pair<User, String>>()

    init {
        open("POST", "/passport/mobile/send_code/v1/") { body ->
            val mobile = body.str("mobile")
            if (!PHONE.matches(mobile)) return@open passportError(1001, "invalid phone number")
            issuedCodes[mobile] = "%06d".format(Random.nextInt(1_000_000))
            passport(JsonObject().apply { addProperty("mobile", mobile); addProperty("retry_time", 60) })
        }
        open("POST", "/passport/mobile/sms_login/") { body ->
            val mobile = body.str("mobile")
            if (issuedCodes[mobile] == null || issuedCodes[mobile] != body.str("code")) {
                return@open passportError(1202, "wrong verification code")
            }
            issuedCodes.remove(mobile)
            signIn(mobile)
        }
        open("POST", "/passport/mobile/one_login/") { body -> signIn(body.str("mobile")) }
        open("POST", "/passport/auth/login/") { body ->
            val openId = douyinCodes.remove(body.str("code"))
            if (body.str("platform") != "douyin" || openId == null) return@open passportError(1031, "invalid auth code")
            if (openId in douyinNeedsPhone) {
                val profileKey = UUID.randomUUID().toString()
                bindProfiles[profileKey] = openId
                return@open passportError(1041, "bind a phone number first", JsonObject().apply { addProperty("profile_key", profileKey) })
            }
            users.getOrPut("douyin:$openId") { User("u${users.size + 1}", "", "Douyin $openId", isNew = true) }
            signIn("douyin:$openId")
        }
        // A phone, checked by the code issued for it, bound to the Douyin account a profile key names: that account signs in.
        open("POST", "/passport/mobile/bind_login/") { body ->
            val openId = bindProfiles[body.str("profile_key")] ?: return@open passportError(1031, "invalid profile key")
            val mobile = body.str("mobile")
            if (issuedCodes[mobile] == null || issuedCodes[mobile] != body.str("code")) {
                return@open passportError(1202, "wrong verification code")
            }
            issuedCodes.remove(mobile)
            bindProfiles.remove(body.str("profile_key"))
            douyinNeedsPhone.remove(openId)
            users.getOrPut("douyin:$openId") { User("u${users.size + 1}", mobile, "Douyin $openId", isNew = true) }
            signIn("douyin:$openId")
        }
        open("POST", "/passport/user/recent_one_login/") { body ->
            val user = users.values.firstOrNull { it.secUserId == body.str("sec_user_id") }
                ?: return@open passportError(1011, "account not found")
            signIn(user.phone)
        }
        open("POST", "/passport/cancel/do_cancel/") { body ->
            val phone = pendingDeletion.entries.firstOrNull { it.value == body.str("cancel_token") }?.key
                ?: return@open passportError(1076, "invalid cancel token")
            pendingDeletion.remove(phone)
            signIn(phone)
        }
        open("POST", "/passport/device/trust_users/") { body ->
            val users = JsonArray()
            this.users.values.filter { it.secUserId == body.str("last_sec_user_id") }.forEach { user ->
                users.add(JsonObject().apply {
                    addProperty("sec_user_id", user.secUserId)
                    addProperty("screen_name", user.screenName)
                })
            }
            passport(JsonObject().apply { add("trust_users", users) })
        }
        // The intranet SSO page once its user has signed in: back to the app's redirect with a code.
        backend.openRoutes += "GET /trae/auth/sso/login"
        backend.route("GET", "/trae/auth/sso/login") { request, _ ->
            val url = request.requestUrl!!
            val name = url.queryParameter("user") ?: return@route error(400, "user_required", "sign in first")
            val user = users.getOrPut(name) { User("u${users.size + 1}", "", name, isNew = false) }
            val code = UUID.randomUUID().toString()
            ssoCodes[code] = user
            MockResponse().setResponseCode(302).setHeader("Location", url.queryParameter("redirect_uri") + "?code=" + code)
        }
        open("POST", "/trae/auth/enterprise/send_email_verification") { body ->
            val email = body.str("Email")
            if (!email.contains('@')) return@open error(400, "invalid_email", "invalid email")
            issuedCodes[email] = "%06d".format(Random.nextInt(1_000_000))
            json(JsonObject())
        }
        open("POST", "/trae/auth/enterprise/email_login") { body ->
            val email = body.str("Email")
            if (issuedCodes[email] == null || issuedCodes[email] != body.str("Code")) {
                return@open error(400, "wrong_code", "wrong verification code")
            }
            issuedCodes.remove(email)
            val user = users.getOrPut("enterprise:$email") {
                User("u${users.size + 1}", "", email.substringBefore('@'), isNew = false).apply {
                    this.email = email
                    tenantId = "tenant-" + email.substringAfter('@')
                }
            }
            val code = UUID.randomUUID().toString()
            ssoCodes[code] = user
            json(JsonObject().apply { addProperty("login_code", code) })
        }
        open("POST", "/trae/auth/login") { body ->
            val user = passportSessions[body.str("passport_session")] ?: ssoCodes.remove(body.str("sso_code"))
                ?: return@open error(401, "passport_session_invalid", "not signed in to the passport")
            val device = body.str("device_id")
            val continued = deviceLimitTokens.remove(body.str("continue_token"))
            if (device !in user.devices && user.devices.size >= maxDevices) {
                if (continued?.first != user) {
                    val token = UUID.randomUUID().toString()
                    deviceLimitTokens[token] = user to device
                    return@open json(JsonObject().apply {
                        addProperty("code", "device_over_limit")
                        addProperty("message", "too many devices")
                        addProperty("token", token)
                    })
                }
                user.devices.removeAt(0)
            }
            if (device !in user.devices) user.devices.add(device)
            val session = "cis-" + UUID.randomUUID()
            cloudideSessions[session] = user
            json(JsonObject().apply { addProperty("session", session) })
        }
        open("POST", "/trae/auth/get_refresh_token") { body ->
            val user = cloudideSessions[body.str("session")]
                ?: return@open error(401, "session_invalid", "unknown session")
            val refreshToken = "rt-" + UUID.randomUUID()
            refreshTokens[refreshToken] = user
            backend.refreshTokens += refreshToken
            json(JsonObject().apply {
                addProperty("refresh_token", refreshToken)
                addProperty("refresh_expire_at", System.currentTimeMillis() + 30 * 86_400_000L)
            })
        }
        open("POST", "/trae/auth/list_devices") { body ->
            val (user, _) = deviceLimitTokens[body.str("token")]
                ?: return@open error(401, "token_invalid", "unknown device-limit token")
            val devices = JsonArray()
            user.devices.forEach { id ->
                devices.add(JsonObject().apply { addProperty("DeviceID", id); addProperty("DeviceName", id) })
            }
            json(JsonObject().apply { add("Devices", devices); addProperty("MaxDeviceCount", maxDevices) })
        }
        backend.route("GET", "/trae/auth/user_info") { request, _ ->
            val user = userOf(request) ?: return@route error(401, "unauthorized", "unknown token")
            json(JsonObject().apply {
                add("ResponseMetadata", JsonObject())
                add("Result", JsonObject().apply {
                    addProperty("UserID", user.userId)
                    addProperty("ScreenName", user.screenName)
                    addProperty("Email", user.email)
                    addProperty("TenantID", user.tenantId)
                    addProperty("Region", user.region)
                })
            })
        }
        backend.route("POST", "/trae/auth/check_login") { request, _ ->
            val user = userOf(request) ?: return@route error(401, "unauthorized", "unknown token")
            json(JsonObject().apply { addProperty("region", user.region) })
        }
    }

    /** The backend's token exchange used up [refresh] for [token] and [next]: they belong to the same account. */
    fun onExchange(refresh: String, token: String, next: String) {
        val user = refreshTokens.remove(refresh) ?: return
        jwts[token] = user
        refreshTokens[next] = user
    }

    /** Whether the passport's sign-in handed out [session]. */
    fun isPassportSession(session: String): Boolean = passportSessions.containsKey(session)

    /** The account the request's JWT was issued to. */
    fun userOf(request: RecordedRequest): User? =
        jwts[request.getHeader("Authorization")?.removePrefix("Cloud-IDE-JWT ")]

    private fun signIn(mobile: String): MockResponse {
        pendingDeletion[mobile]?.let { token ->
            return passportError(1075, "account pending deletion", JsonObject().apply { addProperty("cancel_token", token) })
        }
        val user = users.getOrPut(mobile) { User("u${users.size + 1}", mobile, "User ${mobile.takeLast(4)}", isNew = true) }
        val session = UUID.randomUUID().toString()
        passportSessions[session] = user
        val data = JsonObject().apply {
            addProperty("user_id", user.userId)
            addProperty("sec_user_id", user.secUserId)
            addProperty("screen_name", user.screenName)
            addProperty("mobile", mobile.take(3) + "****" + mobile.takeLast(4))
            addProperty("new_user", user.isNew)
        }
        user.isNew = false
        return backend.accountSdk.withToken(session, passport(data).addHeader("Set-Cookie", "sessionid=$session; Path=/"))
    }

    private fun open(method: String, path: String, handler: (JsonObject) -> MockResponse) {
        backend.openRoutes += "$method $path"
        backend.route(method, path) { _, body -> handler(body ?: JsonObject()) }
    }

    private fun JsonObject.str(name: String): String = get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

    private fun json(body: JsonObject) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun error(status: Int, code: String, message: String) = json(JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
    }).setResponseCode(status)

    private fun passport(data: JsonObject) = json(JsonObject().apply {
        addProperty("message", "success")
        add("data", data)
    })

    private fun passportError(code: Int, description: String, extra: JsonObject = JsonObject()) = json(JsonObject().apply {
        addProperty("message", "error")
        add("data", extra.apply {
            addProperty("error_code", code)
            addProperty("description", description)
        })
    })

    private companion object {
        val PHONE = Regex("^1\\d{10}$")
    }
}
