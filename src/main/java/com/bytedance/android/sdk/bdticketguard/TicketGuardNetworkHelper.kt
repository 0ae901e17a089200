/*
 * Sends the SDK's HTTPS POST requests to one fixed host through an INetwork implementation, which
 * is looked up again from the framework manager's init parameters on every access. Device
 * attestation reports failures as thrown local or remote exceptions. Certificate fetching reports
 * them as a result with both fields null, plus a monitoring event. Generic posts wrap the response
 * or error in a TGResult. All three build their URL with buildRequestUrl, and certificate and boot
 * requests add a request-tag header from getTncRequestTagHeader.
 */
package com.bytedance.android.sdk.bdticketguard

import android.net.Uri
import android.util.Base64
import android.util.Log
import com.bytedance.android.sdk.bdticketguard.utils.TGResult
import com.bytedance.android.sdk.bdticketguard.utils.toTGResult
import com.ss.android.ugc.quota.BDNetworkTagContextProviderAdapter
import com.ss.android.ugc.quota.BDNetworkTagManager
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * TicketGuard related network request helper.
 */
object TicketGuardNetworkHelper {
    private const val TAG = "TicketGuardNetworkHelper"

    /**
     * Created on first use. The SupervisorJob keeps one failed child coroutine from cancelling the
     * others in this scope.
     */
    val networkScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    }

    const val HOST = "security.snssdk.com"
    const val PATH_GET_CERT = "/passport/ticket_guard/get_client_cert/"
    const val PATH_ATTEST = "/passport/ticket_guard/verify_pub_key/"

    /**
     * Builds the URL from an https scheme, the given authority and path, then each pair appended
     * in order as an encoded query parameter. Because the vararg follows the defaulted host,
     * callers that pass pairs must also pass host positionally.
     */
    private fun buildRequestUrl(
        path: String,
        host: String = HOST,
        vararg queryParameters: Pair<String, String>
    ): String {
        val uriBuilder = Uri.Builder()
            .scheme("https")
            .authority(host)
            .path(path)

        queryParameters.forEach { (key, value) ->
            uriBuilder.appendQueryParameter(key, value)
        }

        return uriBuilder.build().toString()
    }

    /**
     * 执行设备认证请求（同步）
     *
     * @throws AttestationLocalException 认证过程本地异常码，包注互联网连接类异常
     * @throws AttestationRemoteException 远端认证后下发的结果码
     */
    @JvmStatic
    fun doAttestationRequestSync(
        snapshot: AttestationSnapshot,
        request: AttestationRequest,
        attestationAdapterName: String,
    ): AttestationResult {
        val teePublicKey = request.teePublicKey
        val reePublicKey = request.reePublicKey
        val clientCert = request.clientCert
        val certChain = request.certChain

        // Local error codes in this method are -1201 when no network is set, -1202 when
        // executePost throws, -1203 when the response is null or unsuccessful, and -1204 when the
        // result header is missing.
        val network = network ?: throw AttestationLocalException(
            snapshot, -1201, "no network implementation"
        )

        TGLog.i(TAG, "doAttestationRequest, network impl: ${network.javaClass.name}")

        val alternateParams = request.alternateParams

        val postParams = HashMap<String, String>()
        postParams["bd-ticket-guard-attest-certs"] = certChain
        // Body params are copied after the cert chain, so an entry with the same key replaces the
        // chain value.
        if (alternateParams?.bodyParams?.isNotEmpty() == true) {
            alternateParams.bodyParams.forEach {
                postParams[it.key] = it.value
            }
        }

        val postHeaders = HashMap<String, String>().apply {
            this["bd-ticket-guard-ree-public-key"] = reePublicKey
            this["bd-ticket-guard-client-cert"] = clientCert
            this["x-tt-request-tag"] = "t=0;n=0"
        }

        var ttAttestHeaders: MutableList<TTHeader>? = postHeaders.map { (key, value) ->
            TTHeader(key, value)
        }.toMutableList()

        // Extra headers are appended after the three fixed ones, so a repeated name is sent twice
        // rather than replaced.
        if (alternateParams?.headers?.isNotEmpty() == true) {
            ttAttestHeaders!!.addAll(alternateParams.headers)
        }

        val url = buildRequestUrl(PATH_ATTEST)
        val attestResp: TTResponse? = try {
            network.executePost(Int.MAX_VALUE, url, postParams, ttAttestHeaders)
        } catch (e: Exception) {
            throw AttestationLocalException(
                snapshot, -1202, "network exception", e
            )
        }

        if (attestResp?.isSuccessful != true) {
            throw AttestationLocalException(
                snapshot,
                -1203,
                "request failed. code: ${attestResp?.status}"
            )
        }

        var logId = ""
        var attestResultFromServer: Int? = null
        // The callbacks write into the locals above as matching response headers are fed through
        // match. A result value that is not an integer makes toInt throw NumberFormatException,
        // which leaves this method unwrapped.
        val headerParser = HttpHeaderParser(
            "X-Tt-Logid" to { _: String, value: String ->
                TGLog.i(TAG, "attestation logid: $value")
                logId = value
            },
            "bd-ticket-guard-verify-public-key-result" to { _: String, value: String ->
                attestResultFromServer = value.toInt()
            }
        )
        attestResp.headers?.forEach { header ->
            headerParser.match(header.name, header.value)
        }
        if (attestResultFromServer == null) {
            throw AttestationLocalException(
                snapshot, -1204, "no attest result"
            )
        }

        val code = attestResultFromServer!!
        // Only 0 counts as success. Any other server code is thrown with the log id, which is
        // empty if no log id header came back.
        if (code != 0) {
            throw AttestationRemoteException(snapshot, code, logId)
        } else return AttestationResult(
            teePublicKey = teePublicKey,
            reePublicKey = reePublicKey,
            attestationAdapter = attestationAdapterName,
            attestType = request.attestType,
            logId = logId
        )
    }

    /**
     * Null whenever the manager or its init parameter is absent, and re-read on each access, so
     * callers copy it into a local before use.
     */
    val network: INetwork?
        get() = TicketGuardInnerFrameWork.manager?.ticketGuardInitParam
            ?.getNetwork()

    /**
     * Get certs from server
     *
     * @param csr Certificate Signing Request, might be null
     * @param needServer Whether to request server_data, i.e. the server certificate
     *
     * @return cert and server cert; both null on failure or when nothing is requested
     */
    @JvmStatic
    suspend fun getCert(
        csr: String?,
        needServer: Boolean,
        scene: String?
    ): RequestCertResult {
        // Both early returns skip the monitoring event that requestCert would record.
        if (csr.isNullOrEmpty() && !needServer) {
            TGLog.d(TAG, "getCert, no need for any cert. callback")
            return RequestCertResult(null, null)
        }

        val network = network
        if (network == null) {
            TGLog.d(TAG, "get cert fail, for no network implementation")
            return RequestCertResult(null, null)
        }

        // Moves the blocking post onto the IO dispatcher so the caller's context is not blocked.
        return withContext(Dispatchers.IO) {
            requestCert(csr, needServer, scene, network)
        }
    }

    /**
     * Runs synchronously, so the caller picks the thread. Every path returns a result through
     * successReqCert or failReqCert, and each of these records one monitoring event.
     */
    internal fun requestCert(
        csr: String?,
        needServer: Boolean,
        scene: String?,
        network: INetwork
    ): RequestCertResult {
        val hasCsr = !csr.isNullOrEmpty()
        val hasServerData = needServer

        val reqParam = HashMap<String, String>()
        if (!csr.isNullOrEmpty()) {
            // toByteArray uses UTF-8, and NO_WRAP keeps the Base64 text on one line for the form
            // field.
            reqParam["csr"] = Base64.encodeToString(csr.toByteArray(), Base64.NO_WRAP)
        }
        if (needServer) {
            reqParam["server_data"] = "1"
        }

        // The "init" scene is tagged as automatic, giving t=0. Every other scene, including null,
        // is tagged as user-triggered.
        val tagHeader = getTncRequestTagHeader(scene == "init")

        val successReqCert = { cost: Long, logId: String, cert: String?, serverCert: String?, serverSn: String? ->
            TicketGuardEventHelper.monitorRequestCert(
                true, null, cost, scene, logId,
                hasCsr, hasServerData,
                !cert.isNullOrEmpty(), !serverCert.isNullOrEmpty(), !serverSn.isNullOrEmpty()
            )
            RequestCertResult(cert, serverCert)
        }

        // Failures report a cost of 0 and no log id, whatever time the request took.
        val failReqCert = { msg: String? ->
            TicketGuardEventHelper.monitorRequestCert(
                false, msg, 0, scene, null,
                hasCsr, hasServerData,
                false, false, false
            )
            RequestCertResult(null, null)
        }

        try {
            // The measured cost covers only the executePost call, not parsing.
            val startTime = System.currentTimeMillis()
            val url = buildRequestUrl(PATH_GET_CERT)

            val resp: TTResponse? = network.executePost(
                Int.MAX_VALUE,
                url, reqParam, arrayListOf(tagHeader)
            )

            val stopTime = System.currentTimeMillis()

            if (resp == null || resp.body == null) {
                return failReqCert("resp or resp.body is null")
            }

            val headers = parseHeaders(resp)
            val serverLogId = headers["x-tt-logid"] ?: ""
            val body = JSONObject(resp.body ?: "{}")

            // A body without a "data" object is a failure. When data exists, optString gives ""
            // for absent keys, which the monitor counts as empty and callers receive as "" rather
            // than null.
            val data = body.optJSONObject("data") ?: return failReqCert(null)
            return successReqCert(
                stopTime - startTime,
                serverLogId,
                data.optString("cert"),
                data.optString("server_cert"),
                data.optString("server_sn")
            )
        } catch (e: Exception) {
            // Catches network errors and also JSON parse errors from a non-JSON body. The full
            // stack trace is sent as the failure message.
            TGLog.e(TAG, "get cert exception", e)
            return failReqCert(Log.getStackTraceString(e))
        }
    }

    fun doCommonPostRequest(
        path: String,
        postParams: Map<String, String>? = null,
        queryParams: List<Pair<String, String>>? = null,
        headers: List<TTHeader>? = null,
        isBootRequest: Boolean = false,
        isAutoRequest: Boolean = false,
    ): TGResult<TTResponse> {
        val network = network
        if (network == null) {
            return TGResult.failure("no network implementation")
        }

        // runCatching turns any exception from building the headers or URL, or from posting, into
        // a failure result.
        val result = runCatching {
            // For boot requests the tag header goes after the caller's headers, in a new list, so
            // the caller's list is not modified.
            val realHeaders = if (isBootRequest) {
                val tag = getTncRequestTagHeader(isAutoRequest)
                val list = ArrayList<TTHeader>()
                if (headers != null) {
                    list.addAll(headers)
                }
                list.add(tag)
                list
            } else {
                headers ?: ArrayList()
            }

            val requestUrl = buildRequestUrl(
                path,
                HOST,
                *(queryParams?.toTypedArray() ?: emptyArray())
            )

            network.executePost(
                Int.MAX_VALUE,
                requestUrl,
                postParams ?: LinkedHashMap(),
                realHeaders
            ) ?: throw IOException("INetwork#executePost returns null")
        }

        return result.toTGResult()
    }

    /**
     * Example: isAutoRequest = false gives the fallback value "t=1;n=1". The tag manager's result
     * is used instead when it returns a pair whose second value is non-empty, with first as the
     * header name and second as the value.
     */
    private fun getTncRequestTagHeader(isAutoRequest: Boolean): TTHeader {
        // trigger type: 0 for automatic requests, 1 for user-triggered ones
        val backupTag = TTHeader(
            "x-tt-request-tag",
            "t=" + (if (isAutoRequest) 0 else 1) + ";n=1"
        )

        return try {
            val provider: BDNetworkTagContextProviderAdapter =
                object : BDNetworkTagContextProviderAdapter() {
                    override fun triggerType(): Int {
                        return if (isAutoRequest) 0 else 1
                    }
                }
            val tag = BDNetworkTagManager.getInstance().buildBDNetworkTag(provider)
            if (tag == null || tag.second.isNullOrEmpty()) {
                TGLog.i(TAG, "get request tag from BDNetworkTagManager return empty")
                backupTag
            } else {
                TTHeader(tag.first, tag.second)
            }
        } catch (t: Throwable) {
            TGLog.i(TAG, "get request tag from BDNetworkTagManager fail, ${t.message}")
            backupTag
        }
    }

    /**
     * Copies the response headers into a map. A later header with the same name overwrites an
     * earlier one, and lookups in the map must match the name's exact case.
     */
    private fun parseHeaders(resp: TTResponse): Map<String, String> {
        val headerMap = HashMap<String, String>()
        resp.headers?.let { counterpartHeaders ->
            if (counterpartHeaders.isNotEmpty()) {
                for (h in counterpartHeaders) {
                    headerMap[h.name] = h.value
                }
            }
        }
        return headerMap
    }
}
