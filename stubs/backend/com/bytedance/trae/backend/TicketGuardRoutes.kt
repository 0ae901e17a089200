package com.bytedance.trae.backend

import android.util.Base64
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import java.math.BigInteger
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The passport's ticket guard. Key exchange: `get_client_cert` signs the client's CSR into a client cert and hands out
 * the server's P-256 public key (hex uncompressed point) with its serial number; a client key that agrees with it
 * (ECDH, SHA-256 of the secret as AES-GCM key) sends what [decrypt] reads. Attestation: `verify_pub_key` accepts a
 * client cert it issued (result header 0) and records the attested keys; `attest_compensation_check` counts checks; `get_attestkey` hands a session's current token an attest sign
 * (`x-tt-attest-ts-sign`) once some key stands attested.
 * A provider request signed with the client's REE key (its public key in
 * `bd-ticket-guard-ree-public-key`) gets a ticket bound to that key in `bd-ticket-guard-server-data`;
 * a consumer request (`/passport/open/token_info/`) must carry that ticket signed with the same key.
 */
class TicketGuardRoutes(private val backend: LocalBackend) {
    /** Ticket → the public key it was issued to. */
    val tickets = ConcurrentHashMap<String, PublicKey>()

    private val serverKey: KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    val serverSn: String = BigInteger(64, SecureRandom()).toString()
    val serverPublicKey: String = (serverKey.public as ECPublicKey).w.let {
        "04" + it.affineX.toString(16).padStart(64, '0') + it.affineY.toString(16).padStart(64, '0')
    }

    /** Client cert → the CSR it was issued for. */
    val clientCerts = ConcurrentHashMap<String, String>()

    /** REE public key → TEE public key of each attestation the server accepted. */
    val attestedKeys = ConcurrentHashMap<String, String>()
    val compensationChecks = AtomicInteger()

    /** Attest signs handed out for the scenes the compensations named (`attestSigns[i]` for `compensateScenes[i]`). */
    val compensateScenes: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    val attestSigns: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    private fun form(req: RecordedRequest): Map<String, String> =
        req.body.clone().readUtf8().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    /** What the client encrypted with the key it agreed with [serverPublicKey] from its public key (hex uncompressed point). */
    fun decrypt(clientPublicKey: String, data: ByteArray): ByteArray {
        val point = ECPoint(BigInteger(clientPublicKey.substring(2, 66), 16), BigInteger(clientPublicKey.substring(66, 130), 16))
        val client = KeyFactory.getInstance("EC").generatePublic(ECPublicKeySpec(point, (serverKey.public as ECPublicKey).params))
        val secret = KeyAgreement.getInstance("ECDH").run { init(serverKey.private); doPhase(client, true); generateSecret() }
        val aes = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secret), "AES")
        return Cipher.getInstance("AES/GCM/NoPadding").run {
            init(Cipher.DECRYPT_MODE, aes, GCMParameterSpec(128, data.copyOf(12))); doFinal(data, 12, data.size - 12)
        }
    }

    private fun verify(request: RecordedRequest, key: PublicKey, ticket: String): Boolean = runCatching {
        val data = JSONObject(String(Base64.decode(request.getHeader("bd-ticket-guard-client-data"), Base64.DEFAULT)))
        val content = "ticket=$ticket&path=${request.requestUrl!!.encodedPath}&timestamp=${data.getLong("ts")}"
        Signature.getInstance("SHA256withECDSA").run {
            initVerify(key); update(content.toByteArray()); verify(Base64.decode(data.getString("req_sign"), Base64.DEFAULT))
        }
    }.getOrDefault(false)

    init {
        backend.route("POST", GET_TICKET) { req, _ ->
            val key = runCatching {
                KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.decode(req.getHeader("bd-ticket-guard-ree-public-key"), Base64.DEFAULT)))
            }.getOrNull()
            if (key == null || !verify(req, key, "")) return@route backend.biz(1001, "ticket guard sign invalid")
            val ticket = UUID.randomUUID().toString()
            tickets[ticket] = key
            val serverData = Base64.encodeToString(JSONObject().put("ticket", ticket).toString().toByteArray(), Base64.NO_WRAP)
            backend.biz(0, "success", mapOf("issued" to true)).setHeader("bd-ticket-guard-server-data", serverData)
        }
        backend.route("POST", TOKEN_INFO) { req, _ ->
            val ticket = runCatching {
                JSONObject(String(Base64.decode(req.getHeader("bd-ticket-guard-client-data"), Base64.DEFAULT))).getString("ticket")
            }.getOrNull()
            val key = ticket?.let { tickets[it] }
            if (ticket == null || key == null || !verify(req, key, ticket)) {
                backend.biz(1002, "ticket guard consumer invalid").setHeader("bd-ticket-guard-result", "1002")
            } else {
                backend.biz(0, "success", mapOf("ticket_valid" to true)).setHeader("bd-ticket-guard-result", "0")
            }
        }
        backend.route("POST", GET_CLIENT_CERT) { req, _ ->
            val params = form(req)
            val csr = params["csr"]?.let { String(Base64.decode(it, Base64.DEFAULT)) }
            if (csr.isNullOrEmpty() && params["server_data"] != "1") return@route backend.biz(1001, "nothing requested")
            val data = mutableMapOf<String, String>()
            if (!csr.isNullOrEmpty()) {
                val sign = Signature.getInstance("SHA256withECDSA").run { initSign(serverKey.private); update(csr.toByteArray()); sign() }
                val cert = Base64.encodeToString(JSONObject().put("sn", serverSn).put("sign", Base64.encodeToString(sign, Base64.NO_WRAP)).toString().toByteArray(), Base64.NO_WRAP)
                clientCerts[cert] = csr
                data["cert"] = cert
            }
            if (params["server_data"] == "1") {
                data["server_cert"] = serverPublicKey
                data["server_sn"] = serverSn
            }
            backend.biz(0, "success", data).setHeader("X-Tt-Logid", UUID.randomUUID().toString())
        }
        backend.route("POST", VERIFY_PUB_KEY) { req, _ ->
            val cert = req.getHeader("bd-ticket-guard-client-cert")
            val ree = req.getHeader("bd-ticket-guard-ree-public-key")
            val chain = form(req)["bd-ticket-guard-attest-certs"]
            val result = when {
                cert == null || !clientCerts.containsKey(cert) -> 4
                ree.isNullOrEmpty() || chain.isNullOrEmpty() -> 3
                else -> 0.also { attestedKeys[ree] = chain }
            }
            backend.biz(0, "success").setHeader("X-Tt-Logid", UUID.randomUUID().toString())
                .setHeader("bd-ticket-guard-verify-public-key-result", result)
        }
        backend.route("POST", ATTEST_COMPENSATION_CHECK) { _, _ ->
            compensationChecks.incrementAndGet()
            // the request names no key: an attestation is invalid once none this backend verified stands
            backend.biz(0, "success", mapOf("invalid" to attestedKeys.isEmpty()))
        }
        backend.route("POST", GET_ATTEST_KEY) { req, _ ->
            // an attest sign for a session's current token once some key stands attested
            val token = req.getHeader("x-tt-token")
            if (token == null || token !in backend.accountSdk.sessionTokens.values) return@route backend.biz(1105, "session expired")
            if (attestedKeys.isEmpty()) return@route backend.biz(1006, "no attested key")
            compensateScenes += req.requestUrl?.queryParameter("compensate_scene").orEmpty()
            val sign = "attest-" + UUID.randomUUID()
            attestSigns += sign
            backend.biz(0, "success").setHeader("x-tt-attest-ts-sign", sign)
        }
        backend.openRoutes += "POST $GET_ATTEST_KEY"
        backend.openRoutes += "POST $GET_CLIENT_CERT"
        backend.openRoutes += "POST $VERIFY_PUB_KEY"
        backend.openRoutes += "POST $ATTEST_COMPENSATION_CHECK"
        backend.openRoutes += "POST $GET_TICKET"
        backend.openRoutes += "POST $TOKEN_INFO"
    }

    companion object {
        const val GET_TICKET = "/passport/ticket_guard/get_ticket/"
        const val TOKEN_INFO = "/passport/open/token_info/"
        const val GET_CLIENT_CERT = "/passport/ticket_guard/get_client_cert/"
        const val VERIFY_PUB_KEY = "/passport/ticket_guard/verify_pub_key/"
        const val GET_ATTEST_KEY = "/passport/ticket_guard/get_attestkey/"
        const val ATTEST_COMPENSATION_CHECK = "/passport/ticket_guard/attest_compensation_check/"
    }
}
