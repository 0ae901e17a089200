// Stand-in for the passport's account-SDK endpoints: QR-code authorisation, the third-party auth state, the secure timestamp, the token beat (with its second verification), the account info, and third-party, carrier one-tap and device sign-in (test class path only).
package com.bytedance.trae.backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * QR codes a web page put up for authorisation (token → the page's title and query), answered to the
 * app that scans them; auth states handed out once each in the `x-tt-passport-auth-state` header.
 */
class AccountSdkRoutes(private val backend: LocalBackend) {
    class QrCode(val title: String, val query: String) {
        val csrfToken: String = UUID.randomUUID().toString()
        val expireTime = System.currentTimeMillis() / 1000 + 300
    }

    val qrCodes = ConcurrentHashMap<String, QrCode>()
    val authStates: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** A web page puts up a QR code asking to authorise [title]; the code's token. */
    fun putUpQrCode(title: String, query: String): String = UUID.randomUUID().toString().also { qrCodes[it] = QrCode(title, query) }

    /** The scenes the app's sec-ts updates named, in order; while [secTsDegraded] the passport answers them -1009 (its log id in `X-Tt-Logid`). */
    val secTsScenes: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    @Volatile var secTsDegraded = false

    /** The secure timestamps the passport answered, in order. */
    val secTsAnswers: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    /** Passport session → the token its sign-in or last beat handed it; the x-tt-token each beat carried, in order. */
    val sessionTokens = ConcurrentHashMap<String, String>()
    val beatTokens: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    /** [answer], the sign-in that opened the passport [session], handing the session its token as a beat does. */
    internal fun withToken(session: String, answer: MockResponse): MockResponse =
        answer.setHeader("x-tt-token", ("tok-" + UUID.randomUUID()).also { sessionTokens[session] = it })

    /** The x-tt-token each account-info request carried, in order. */
    val accountInfoTokens: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    /** While set, an account-info request waits (up to 10 s) for it to open before it is answered. */
    @Volatile var accountInfoGate: java.util.concurrent.CountDownLatch? = null

    /** While set, a beat waits (up to 10 s) for it to open before it is answered. */
    @Volatile var beatGate: java.util.concurrent.CountDownLatch? = null

    /**
     * While on, a beat is answered with a second-verification decision (`x-tt-verify-passport-decision`, a ticket in it)
     * unless it is a retry (`x-tt-passport-mfa-retry-tag: 1`) that brings back, in its retry params, a ticket handed out.
     */
    @Volatile var beatNeedsVerify = false
    val verifyTickets: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private fun verified(req: okhttp3.mockwebserver.RecordedRequest): Boolean = req.getHeader("x-tt-passport-mfa-retry-tag") == "1" &&
        req.getHeader("x-tt-passport-mfa-retry-params")?.let { com.google.gson.JsonParser.parseString(it).asJsonObject.get("verify_ticket")?.asString }
            ?.let { verifyTickets.remove(it) } == true

    private fun session(req: okhttp3.mockwebserver.RecordedRequest): String? = req.getHeader("Cookie")
        ?.split(';')?.map { it.trim() }?.firstOrNull { it.startsWith("sessionid=") }?.substringAfter('=')

    /** The request's passport session when the passport's own sign-in routes issued it, else null. */
    internal fun issuedSession(req: okhttp3.mockwebserver.RecordedRequest): String? =
        session(req)?.takeIf { accountSessions.containsKey(it) || backend.login.isPassportSession(it) }

    init {
        backend.openRoutes += "POST /passport/token/beat/v2/"
        backend.route("POST", "/passport/token/beat/v2/") { req, _ ->
            beatTokens += req.getHeader("x-tt-token").orEmpty()
            beatGate?.await(10, java.util.concurrent.TimeUnit.SECONDS)
            val session = issuedSession(req) ?: return@route passportError(1105, "session expired")
            if (beatNeedsVerify && !verified(req)) {
                val decision = JsonObject().apply {
                    addProperty("error_code", 2046); addProperty("description", "second verification needed")
                    addProperty("verify_way", "sms"); addProperty("verify_ticket", UUID.randomUUID().toString().also { verifyTickets += it })
                }
                return@route passportError(2046, "second verification needed").setHeader("x-tt-verify-passport-decision", decision.toString())
            }
            val token = "tok-" + UUID.randomUUID()
            sessionTokens[session] = token
            passport(JsonObject()).setHeader("x-tt-token", token)
        }
        backend.openRoutes += "POST /passport/account/info/v2/"
        backend.route("POST", "/passport/account/info/v2/") { req, _ ->
            val token = req.getHeader("x-tt-token").orEmpty()
            accountInfoTokens += token
            accountInfoGate?.await(10, java.util.concurrent.TimeUnit.SECONDS)
            val session = sessionTokens.entries.firstOrNull { it.value == token }?.key ?: return@route passportError(1105, "session expired")
            passport(JsonObject().apply { addProperty("session", session) })
        }
        backend.openRoutes += "POST /passport/user_info/get_sec_ts/"
        backend.route("POST", "/passport/user_info/get_sec_ts/") { req, _ ->
            secTsScenes += req.requestUrl?.queryParameter("update_scene").orEmpty()
            if (secTsDegraded) passportError(-1009, "network degrade")
            else passport(JsonObject().apply {
                addProperty("sec_ts", UUID.randomUUID().toString().also { secTsAnswers += it })
                addProperty("server_ts", System.currentTimeMillis())
            }).setHeader("X-Tt-Logid", "sec-ts-" + secTsScenes.size)
        }
        open("POST", "/passport/mobile/scan_qrcode/") { body ->
            val token = body?.get("token")?.asString.orEmpty()
            val code = qrCodes[token] ?: return@open passportError(2001, "qrcode expired")
            passport(JsonObject().apply {
                addProperty("csrf_token", code.csrfToken)
                addProperty("expire_time", code.expireTime)
                addProperty("confirmed_url", "/passport/mobile/scan_qrcode/confirm/?token=$token")
                add("source", JsonObject().apply {
                    addProperty("title", code.title)
                    addProperty("des", "Sign in to ${code.title}")
                    addProperty("query", code.query)
                })
            })
        }
        open("GET", "/passport/auth/get_state/") { _ ->
            val state = UUID.randomUUID().toString().also { authStates += it }
            passport(JsonObject()).setHeader("x-tt-passport-auth-state", state)
        }
    }

    private fun open(method: String, path: String, handler: (JsonObject?) -> MockResponse) {
        backend.openRoutes += "$method $path"
        backend.route(method, path) { _, body -> handler(body) }
    }

    internal fun passport(data: JsonObject) = MockResponse().setHeader("Content-Type", "application/json")
        .setBody(JsonObject().apply { addProperty("message", "success"); add("data", data) }.toString())

    internal fun passportError(code: Int, description: String) = MockResponse().setHeader("Content-Type", "application/json")
        .setBody(JsonObject().apply {
            addProperty("message", "error")
            add("data", JsonObject().apply { addProperty("error_code", code); addProperty("description", description) })
        }.toString())

    // Third-party (platform) sign-in, bind and profile; carrier one-tap sign-in; sign-in again on this device with its ticket.
    class Account(val userId: String, val screenName: String) {
        val secUserId = "sec-$userId"
    }

    /** Passport accounts by what signs them in: "platform:openId" of a bound third-party account, or "mobile:number". */
    val accounts = ConcurrentHashMap<String, Account>()
    private val platformCodes = ConcurrentHashMap<String, String>()
    private val platformTokens = ConcurrentHashMap<String, String>()
    private val carrierTokens = ConcurrentHashMap<String, String>()
    private val accountSessions = ConcurrentHashMap<String, Account>()

    /** Device tickets the passport handed out, by sec user id. */
    val deviceTickets = ConcurrentHashMap<String, String>()

    /** The platform authorised its account [openId]: the auth code it hands the app (good once). */
    fun platformAuthCode(platform: String, openId: String): String = UUID.randomUUID().toString().also { platformCodes["$platform:$it"] = openId }

    /** The platform's access token for its account [openId]. */
    fun platformAccessToken(platform: String, openId: String): String = UUID.randomUUID().toString().also { platformTokens["$platform:$it"] = openId }

    /** The carrier's one-tap token for the phone [mobile]. */
    fun carrierToken(mobile: String): String = UUID.randomUUID().toString().also { carrierTokens[it] = mobile }

    private fun JsonObject?.str(name: String): String = this?.get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

    /** The platform account the code (used up) or access token of the request names. */
    private fun platformAccount(body: JsonObject?): String? {
        val platform = body.str("platform")
        val openId = platformCodes.remove("$platform:${body.str("code")}") ?: platformTokens["$platform:${body.str("access_token")}"]
        return openId?.let { "$platform:$it" }
    }

    private fun signIn(key: String, mobile: String = ""): MockResponse {
        var created = false
        val account = accounts.computeIfAbsent(key) { created = true; Account("p${accounts.size + 1}", key.substringAfter(':')) }
        val session = UUID.randomUUID().toString()
        accountSessions[session] = account
        return withToken(session, passport(user(account, mobile).apply { addProperty("new_user", created) }).addHeader("Set-Cookie", "sessionid=$session; Path=/"))
    }

    private fun user(account: Account, mobile: String = "") = JsonObject().apply {
        addProperty("user_id", account.userId)
        addProperty("sec_user_id", account.secUserId)
        addProperty("screen_name", account.screenName)
        addProperty("mobile", mobile)
    }

    private fun xor(text: String) = text.toByteArray().joinToString("") { "%02x".format(it.toInt() xor 5 and 0xff) }

    init {
        open("POST", "/passport/platform/login/") { body ->
            platformAccount(body)?.let { signIn(it) } ?: passportError(1031, "invalid auth code")
        }
        backend.openRoutes += "POST /passport/platform/bind/"
        backend.route("POST", "/passport/platform/bind/") { req, body ->
            val account = session(req)?.let { accountSessions[it] } ?: return@route passportError(1105, "session expired")
            val key = platformAccount(body) ?: return@route passportError(1031, "invalid auth code")
            if (accounts.putIfAbsent(key, account).let { it != null && it !== account }) return@route passportError(1057, "bound to another account")
            passport(user(account))
        }
        open("POST", "/passport/platform/profile/") { body ->
            val key = platformAccount(body) ?: return@open passportError(1031, "invalid auth code")
            passport(JsonObject().apply {
                addProperty("open_id", key.substringAfter(':'))
                addProperty("platform", key.substringBefore(':'))
                addProperty("bound_user_id", accounts[key]?.userId)
            })
        }
        open("POST", "/passport/mobile/quick_auth_login/") { body ->
            val mobile = carrierTokens[body.str("token")] ?: return@open passportError(1031, "invalid carrier token")
            if (body.str("login_only") == "1" && !accounts.containsKey("mobile:$mobile")) return@open passportError(1011, "account not found")
            signIn("mobile:$mobile", if (body.str("mask_mobile") == "1") mobile.take(3) + "****" + mobile.takeLast(4) else mobile)
        }
        open("POST", "/passport/user/complex_one_login/") { body ->
            val secUserId = body.str("sec_user_id")
            val entry = accounts.entries.firstOrNull { it.value.secUserId == secUserId } ?: return@open passportError(1011, "account not found")
            val ticket = deviceTickets[secUserId]
            if (ticket == null || xor(ticket) != body.str("d_ticket")) return@open passportError(1203, "device ticket mismatch")
            signIn(entry.key)
        }
    }
}
