// Stand-in for the maker's ticket-guard SDK manager: a software P-256 key signs each guarded request; tickets the provider responses hand out are kept per type and sent on consumer requests; the keys are attested with the server on request (startKeyAttestationAsync) and the outcome told to the registered callbacks.
package com.bytedance.android.sdk.bdticketguard

import android.util.Base64
import android.util.Pair
import com.bytedance.android.sdk.bdticketguard.init.TicketGuardBootTask
import org.json.JSONObject
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.bytedance.android.sdk.bdticketguard.init.InitTaskState
import java.security.KeyPair
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.concurrent.ConcurrentHashMap
import com.bytedance.android.sdk.bdticketguard.data.KeyAttestationParams
import com.bytedance.android.sdk.bdticketguard.data.SecTsData
import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignContent
import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignResult
import com.bytedance.android.sdk.bdticketguard.key.attestation.AttestSignManager
import com.bytedance.android.sdk.bdticketguard.key.attestation.AttestationDataHolder
import kotlinx.coroutines.runBlocking

class MainTicketGuardManager(initParam: TicketGuardInitParam) : TicketGuardManager(), TicketGuardService {
    private val reeKey: KeyPair = KeyPairGenerator.getInstance("EC").apply {
        initialize(ECGenParameterSpec("secp256r1"))
    }.generateKeyPair()
    private val tickets = ConcurrentHashMap<String, String>()

    /** The TEE key: an EC key in the Android keystore, made on first load. */
    @Volatile
    private var teeKey: Pair<PublicKey, PrivateKey>? = null

    init {
        ticketGuardInitParam = initParam
        TicketGuardInnerFrameWork.manager = this
        TicketGuardApi.register(this)
    }

    override fun isInitialized(): Boolean = true

    override fun getBootTasks(): List<TicketGuardBootTask> = listOf(AttestationQueryRequestManager)

    /** Loads (or first makes) the keystore key; SUCCESS once it can sign. */
    @Synchronized
    fun loadTee(scene: String): InitTaskState = try {
        if (teeKey == null) {
            val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            val private = store.getKey(TEE_ALIAS, null) as PrivateKey?
            teeKey = if (private != null) Pair(store.getCertificate(TEE_ALIAS).publicKey, private) else {
                val spec = KeyGenParameterSpec.Builder(TEE_ALIAS, KeyProperties.PURPOSE_SIGN).setDigests(KeyProperties.DIGEST_SHA256).build()
                KeyPairGenerator.getInstance("EC", "AndroidKeyStore").apply { initialize(spec) }.generateKeyPair().let { Pair(it.public, it.private) }
            }
        }
        InitTaskState.SUCCESS
    } catch (e: Exception) {
        TGLog.e("MainTicketGuardManager", "loadTee $scene failed", e)
        InitTaskState.FAILED
    }

    val teePublic: String get() = teeKey?.let { Base64.encodeToString(it.first.encoded, Base64.NO_WRAP) }.orEmpty()

    /** Signs with the TEE key (SHA256withECDSA, Base64); null before the key is loaded. */
    fun sign(content: ByteArray, path: String, type: String): String? = teeKey?.let { key ->
        Signature.getInstance("SHA256withECDSA").run {
            initSign(key.second); update(content); Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
    }

    val reePublicKey: String get() = Base64.encodeToString(reeKey.public.encoded, Base64.NO_WRAP)

    private fun sign(content: String): String = Signature.getInstance("SHA256withECDSA").run {
        initSign(reeKey.private)
        update(content.toByteArray())
        Base64.encodeToString(sign(), Base64.NO_WRAP)
    }

    private fun clientData(ticket: String, path: String, ts: Long): String {
        val content = "ticket=$ticket&path=$path&timestamp=$ts"
        val json = JSONObject().put("ts", ts).put("ticket", ticket).put("req_content", "ticket,path,timestamp").put("req_sign", sign(content))
        return Base64.encodeToString(json.toString().toByteArray(), Base64.NO_WRAP)
    }

    override fun getProviderContent(param: ProviderRequestParam): ProviderRequestContent {
        val headers = listOf(
            Pair("bd-ticket-guard-version", "2"),
            Pair("bd-ticket-guard-ree-public-key", reePublicKey),
            Pair("bd-ticket-guard-client-data", clientData("", param.path, param.timestampToServerSeconds))
        )
        return ProviderRequestContent(null, headers, null, "", reePublicKey, param)
    }

    override fun handleProviderResponseWithParam(param: HandleProviderResponseParam) {
        val serverData = param.responseHeaders.lastOrNull { it.first.equals("bd-ticket-guard-server-data", true) }?.second ?: return
        val ticket = JSONObject(String(Base64.decode(serverData, Base64.DEFAULT))).optString("ticket")
        if (ticket.isNotEmpty()) tickets[param.type] = ticket
    }

    override fun getConsumerRequestContent(param: ConsumerRequestParam): ConsumerRequestContent? {
        val ticket = tickets[param.target] ?: return null
        val headers = listOf(
            Pair("bd-ticket-guard-version", "2"),
            Pair("bd-ticket-guard-client-data", clientData(ticket, param.path, param.timestampToServerSeconds))
        )
        return ConsumerRequestContent(headers, null, param)
    }

    override fun handleConsumerResponse(param: HandleConsumerResponseParam) {
        // A ticket the server no longer accepts is dropped, so the next consumer request goes out unsigned.
        if (param.responseHeaders.any { it.first.equals("bd-ticket-guard-result", true) && it.second != "0" }) {
            tickets.remove(param.requestContent.requestParam.target)
        }
    }

    private val attestationCallbacks = java.util.concurrent.CopyOnWriteArrayList<(Result<Any?>, Int, Boolean) -> Unit>()

    override val attestationResult: AttestationResult? get() = AttestationDataHolder.getAttestationResult()

    override fun registerAttestationCallback(callback: (Result<Any?>, Int, Boolean) -> Unit) {
        attestationCallbacks += callback
    }

    /**
     * Attests the TEE key off the caller's thread: a client cert for the REE key, then the server's check of both keys; the
     * accepted result is kept, and the params' callback and the registered ones hear the outcome (one attempt).
     */
    override fun startKeyAttestationAsync(params: KeyAttestationParams) {
        Thread {
            val result = runCatching {
                check(loadTee(params.scene) == InitTaskState.SUCCESS) { "no TEE key" }
                val cert = runBlocking { TicketGuardNetworkHelper.getCert(reePublicKey, needServer = false, scene = params.scene) }.resClientCert
                    ?: error("no client cert")
                val request = AttestationRequest(params, teePublic, reePublicKey, cert, certChain = teePublic)
                TicketGuardNetworkHelper.doAttestationRequestSync(AttestationSnapshot(params.scene), request, "Android")
                    .also { AttestationDataHolder.saveAttestationResult(it) }
            }
            params.callback?.invoke(result, 1, true)
            attestationCallbacks.forEach { it(result, 1, true) }
        }.start()
    }

    override fun updateSecTs(secTsData: SecTsData, callback: ((AttestSignResult?) -> Unit)?) {
        AttestSignManager.createSignAsync(AttestSignContent(secTsData.secTs)) { callback?.invoke(it) }
    }

    private companion object {
        const val TEE_ALIAS = "bd_ticket_guard_tee_key"
    }
}
