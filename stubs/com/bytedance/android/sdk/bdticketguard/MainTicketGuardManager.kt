// Stand-in for the maker's ticket-guard SDK manager: its init tasks (MainTicketGuardManagerInitData) load or make the REE key and its encryption key (ReeKeyHelper), the TEE key in the Android keystore, and attest the keys; the REE key signs each guarded request; tickets the provider responses hand out are kept per type and sent on consumer requests; a consumer response's verify result and attestation invalidation are handled; the outcome of each attestation goes to the registered callbacks.
package com.bytedance.android.sdk.bdticketguard

import android.util.Base64
import android.util.Pair
import com.bytedance.android.sdk.bdticketguard.init.TicketGuardBootTask
import org.json.JSONObject
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.bytedance.android.sdk.bdticketguard.init.InitTask
import com.bytedance.android.sdk.bdticketguard.init.InitTaskState
import com.bytedance.android.sdk.bdticketguard.init.TicketInitTaskManager
import com.bytedance.android.sdk.bdticketguard.init.TicketInitThreadManager
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.concurrent.ConcurrentHashMap
import com.bytedance.android.sdk.bdticketguard.data.KeyAttestationParams
import com.bytedance.android.sdk.bdticketguard.data.SecTsData
import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignContent
import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignResult
import com.bytedance.android.sdk.bdticketguard.key.ReeKeyHelper
import com.bytedance.android.sdk.bdticketguard.key.attestation.AttestSignManager
import com.bytedance.android.sdk.bdticketguard.key.attestation.AttestationBrandUtils
import com.bytedance.android.sdk.bdticketguard.key.attestation.AttestationDataHolder
import com.bytedance.android.sdk.bdticketguard.key.attestation.AttestationInfo
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/** Verify results of a consumer request that tell the TEE sign failed, so the REE key stands in for it. */
internal val REE_RECOVER_ERROR_CODE = setOf("1104", "1105")

class MainTicketGuardManager(initParam: TicketGuardInitParam) : TicketGuardManager(), TicketGuardService {
    internal val reeKeyHelper = ReeKeyHelper(initParam.applicationContext)
    private val tickets = ConcurrentHashMap<String, String>()

    /** The TEE key: an EC key in the Android keystore, made on first load. */
    @Volatile
    private var teeKey: Pair<PublicKey, PrivateKey>? = null

    /** The client cert the last cert request handed out for the REE key. */
    @Volatile
    private var clientCert: String? = null

    /** Set once a server answer told that the TEE sign failed. */
    @Volatile
    var isTeeEverFail = false
        private set

    /** Where key attestations run, apart from the init tasks. */
    internal val attestationScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    init {
        ticketGuardInitParam = initParam
        TicketGuardInnerFrameWork.manager = this
        TicketGuardApi.register(this)
    }

    override fun isInitialized(): Boolean = true

    override fun getBootTasks(): List<TicketGuardBootTask> = listOf(AttestationQueryRequestManager)

    internal fun Set<InitTask>.isTaskEnabled(task: InitTask): Boolean = task in this

    /** Loads (or first makes and stores) the REE key; SUCCESS once it can sign. */
    fun loadRee(scene: String): InitTaskState.ResultTaskState = InitTaskState.of(reeKeyHelper.loadOrCreate()).also {
        TGLog.i("MainTicketGuardManager", "loadRee $scene: $it")
        TicketInitTaskManager.updateInitTaskState(InitTask.InitRee, it)
    }

    internal suspend fun initRee(): InitTaskState.ResultTaskState = withContext(TicketInitThreadManager.initDispatcher(true)) { loadRee("init") }

    /** The encryption key agreed with the server, after the REE key. */
    internal suspend fun loadEncryption(scene: String): InitTaskState.ResultTaskState {
        val reeResult = loadRee(scene)
        return TicketInitTaskManager.initialize(InitTask.InitEncryption) { state -> loadEncryptionState(this, state, reeResult, scene, Ref.ObjectRef()) }
    }

    /** Asks the server for a client cert of the REE key, and for its key while no encryption key is agreed. */
    internal suspend fun requestCertSuspend(scene: String): RequestCertResult {
        if (loadRee(scene) != InitTaskState.SUCCESS) return RequestCertResult(null, null)
        val result = TicketGuardNetworkHelper.getCert(reeKeyHelper.publicKeyBase64, !reeKeyHelper.isEncryptionAvailable(), scene)
        result.resClientCert?.takeIf { it.isNotEmpty() }?.let { clientCert = it }
        result.resServerCert?.takeIf { it.isNotEmpty() }?.let { reeKeyHelper.onServerCert(it, null) }
        return result
    }

    /** Loads (or first makes) the keystore key; SUCCESS once it can sign. */
    @Synchronized
    fun loadTee(scene: String): InitTaskState.ResultTaskState = try {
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
    }.also { TicketInitTaskManager.updateInitTaskState(InitTask.InitTee, it) }

    val teePublic: String get() = teeKey?.let { Base64.encodeToString(it.first.encoded, Base64.NO_WRAP) }.orEmpty()

    /** Signs with the TEE key (SHA256withECDSA, Base64); null before the key is loaded. */
    fun sign(content: ByteArray, path: String, type: String): String? = teeKey?.let { key ->
        Signature.getInstance("SHA256withECDSA").run {
            initSign(key.second); update(content); Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
    }

    val reePublicKey: String get() = loadRee("ticket_network").let { reeKeyHelper.publicKeyBase64 }

    private fun clientData(ticket: String, path: String, ts: Long): String {
        val content = "ticket=$ticket&path=$path&timestamp=$ts"
        val sign = Base64.encodeToString(reeKeyHelper.keyPair!!.deltaSignerVerifier.sign(content.toByteArray()), Base64.NO_WRAP)
        val json = JSONObject().put("ts", ts).put("ticket", ticket).put("req_content", "ticket,path,timestamp").put("req_sign", sign)
        return Base64.encodeToString(json.toString().toByteArray(), Base64.NO_WRAP)
    }

    override fun getProviderContent(param: ProviderRequestParam): ProviderRequestContent {
        val publicKey = reePublicKey
        val headers = listOf(
            Pair("bd-ticket-guard-version", "2"),
            Pair("bd-ticket-guard-ree-public-key", publicKey),
            Pair("bd-ticket-guard-client-data", clientData("", param.path, param.timestampToServerSeconds))
        )
        return ProviderRequestContent(null, headers, null, "", publicKey, param)
    }

    override fun handleProviderResponseWithParam(param: HandleProviderResponseParam) {
        val serverData = param.responseHeaders.lastOrNull { it.first.equals("bd-ticket-guard-server-data", true) }?.second ?: return
        val ticket = JSONObject(String(Base64.decode(serverData, Base64.DEFAULT))).optString("ticket")
        if (ticket.isNotEmpty()) tickets[param.type] = ticket
    }

    override fun getConsumerRequestContent(param: ConsumerRequestParam): ConsumerRequestContent? {
        val ticket = tickets[param.target] ?: return null
        loadRee("ticket_network")
        val headers = listOf(
            Pair("bd-ticket-guard-version", "2"),
            Pair("bd-ticket-guard-client-data", clientData(ticket, param.path, param.timestampToServerSeconds))
        )
        return ConsumerRequestContent(headers, null, param)
    }

    override fun handleConsumerResponse(param: HandleConsumerResponseParam) {
        val logId = Ref.ObjectRef<String?>()
        val verifyResult = Ref.ObjectRef<String?>()
        val parser = HttpHeaderParser(
            "x-tt-logid" to LogIdHeaderParser(logId),
            "bd-ticket-guard-result" to VerifyResultHeaderHandler(verifyResult, this, param),
            "bd-ticket-guard-invalidate-attests" to InvalidateAttestsHeaderHandler(logId, this, param)
        )
        param.responseHeaders.forEach { parser.match(it.first, it.second) }
        // A ticket the server no longer accepts is dropped, so the next consumer request goes out unsigned.
        if (verifyResult.element.let { it != null && it != "0" }) tickets.remove(param.requestContent.requestParam.target)
    }

    override fun setTeeEverFail(reason: String) {
        TGLog.i("MainTicketGuardManager", "setTeeEverFail: $reason")
        isTeeEverFail = true
    }

    /** The server invalidated the attestation (1): it is dropped and the keys attested again for the request's path. */
    override fun invalidateAttestsByHeader(invalidateAttests: Int?, path: String, logId: String?) {
        if (invalidateAttests != 1) return
        AttestationDataHolder.clearAttestationResult()
        startKeyAttestationAsync(KeyAttestationParams("invalidate", true, false, 0, 0, 1, path, logId))
    }

    private val attestationCallbacks = java.util.concurrent.CopyOnWriteArrayList<(Result<Any?>, Int, Boolean) -> Unit>()

    override val attestationResult: AttestationResult? get() = AttestationDataHolder.getAttestationResult()

    override fun registerAttestationCallback(callback: (Result<Any?>, Int, Boolean) -> Unit) {
        attestationCallbacks += callback
    }

    /** At init, the keys are attested when the settings enable it and no attestation of this REE key is kept. */
    internal suspend fun doInitKeyAttestation(callback: (Result<AttestationResult>, Int, Boolean) -> Unit) {
        if (!TicketGuardSettings.enableKeyAttestation()) return
        val kept = attestationResult?.takeIf { loadRee("init") == InitTaskState.SUCCESS && it.reePublicKey == reeKeyHelper.publicKeyBase64 }
        if (kept != null) return callback(Result.success(kept), 0, true)
        attest(KeyAttestationParams("init", false, false, 0, 1000L * TicketGuardSettings.keyAttestationRetryInterval(),
            TicketGuardSettings.keyAttestationMaxAttempts(), callback = callback))
    }

    /** Attests the keys off the caller's thread (see [attest]). */
    override fun startKeyAttestationAsync(params: KeyAttestationParams) {
        attestationScope.launch { attest(params) }
    }

    /**
     * After the params' delay, up to their number of attempts: a client cert for the REE key, an attestation key made in
     * the keystore for the challenge over the TEE and REE keys, and the server's check of both; the accepted result is
     * kept and the attest sign waiting for it is made; the params' callback and the registered ones hear each attempt.
     */
    private suspend fun attest(params: KeyAttestationParams) {
        delay(params.initialDelayMs)
        for (attempt in 1..maxOf(1, params.maxAttempts)) {
            val result = runCatching { attestOnce(params) }
            val last = result.isSuccess || attempt >= params.maxAttempts
            params.callback?.invoke(result, attempt, last)
            attestationCallbacks.forEach { it(result, attempt, last) }
            if (last) return
            delay(params.retryIntervalMs)
        }
    }

    private suspend fun attestOnce(params: KeyAttestationParams): AttestationResult {
        check(loadTee(params.scene) == InitTaskState.SUCCESS) { "no TEE key" }
        requestCertWithTimeout(params.scene)
        val cert = clientCert ?: error("no client cert")
        val adapter = AttestationBrandUtils.getAttestationAdapter()
        val info = AttestationInfo(params, teePublic, cert, reeKeyHelper.publicKeyBase64, adapter, regenerateKey = true)
        adapter.getKeyPairGenerator(
            KeyGenParameterSpec.Builder(ATTESTATION_ALIAS, KeyProperties.PURPOSE_SIGN).setDigests(KeyProperties.DIGEST_SHA256)
                .setAttestationChallenge(info.challenge).build()
        ).generateKeyPair()
        val chain = adapter.getAttestationKeyStore().getCertificateChain(ATTESTATION_ALIAS).orEmpty()
        val snapshot = AttestationSnapshot(params.scene, isGenerateKey = true, certChainSize = chain.size, attestationAdapter = adapter.name)
        val request = AttestationRequest(params, adapter.getAttestationPubKey(), info.reePublicKey, cert,
            chain.joinToString(",") { Base64.encodeToString(it.encoded, Base64.NO_WRAP) }, adapter.getAlternateRequestParams(snapshot, info))
        return TicketGuardNetworkHelper.doAttestationRequestSync(snapshot, request, adapter.name).also {
            AttestationDataHolder.saveAttestationResult(it)
            AttestSignManager.handleAttestationResultAvailable(it)
        }
    }

    override fun updateSecTs(secTsData: SecTsData, callback: ((AttestSignResult?) -> Unit)?) {
        AttestSignManager.createSignAsync(AttestSignContent(secTsData.secTs)) { callback?.invoke(it) }
    }

    private companion object {
        const val TEE_ALIAS = "bd_ticket_guard_tee_key"
        const val ATTESTATION_ALIAS = "bd_ticket_guard_key_attestation"
    }
}
