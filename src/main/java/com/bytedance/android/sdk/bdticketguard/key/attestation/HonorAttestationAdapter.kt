/*
 * Supplies alternate attestation request parameters on Honor devices by asking the vendor
 * risk-detect SDK for a signed JWS over a SHA-256 hash of the TEE and REE public keys. Key storage
 * and key-pair generation are delegated to AndroidAttestationAdapter, so only the request headers
 * differ. Support is gated by manufacturer, the Android SDK level and, unless settings waive it,
 * the vendor OS SDK level. Settings choose either a reflection path (AppIdentity) or direct SDK
 * calls (FraudDetect); both funnel vendor codes through buildAttestResult. Reflective handles load
 * once into volatile fields under the object's lock, and the first successful JWS is cached for
 * later requests.
 */
package com.bytedance.android.sdk.bdticketguard.key.attestation

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.util.Base64
import com.bytedance.android.sdk.bdticketguard.AttestationLocalException
import com.bytedance.android.sdk.bdticketguard.AttestationSnapshot
import com.bytedance.android.sdk.bdticketguard.RequestParams
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import com.hihonor.android.security.riskdetect.AuthRequest
import com.hihonor.android.security.riskdetect.FraudDetect
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest

/**
 * Honor认证适配器
 */
object HonorAttestationAdapter : BaseAttestationAdapter() {

    private const val TAG = "HonorAttestationAdapter"
    /**
     * Lowest vendor OS SDK level accepted by isRiskDetectSupported; skipped entirely when
     * honorAttestationIgnoreHonorSdkVer is on.
     */
    private const val API_MAGICOS_8_0 = 38
    /**
     * Lowest Android SDK_INT accepted; unlike the vendor level, this check always applies.
     */
    private const val MIN_SDK_INT = 33

    /**
     * Header under which the JWS travels in RequestParams, for both fresh and cached results.
     */
    private const val HEADER_HONOR_ATTEST_INFO = "bd-ticket-guard-attest-jws"

    /**
     * Resolved by name only on the reflection path; the direct path uses the imported AuthRequest
     * and FraudDetect types instead.
     */
    private const val CLASS_APP_IDENTITY = "com.hihonor.android.security.riskdetect.AppIdentity"
    private const val CLASS_AUTH_REQUEST = "com.hihonor.android.security.riskdetect.AuthRequest"
    private const val CLASS_APP_IDENTITY_RESULT =
        "com.hihonor.android.security.riskdetect.AppIdentity\$AppIdentityResult"
    private const val METHOD_GET_APP_IDENTITY = "getAppIdentity"
    private const val METHOD_GET_ERROR_CODE = "getErrorCode"
    private const val METHOD_GET_RESULT_INFO = "getResultInfo"

    private const val HONOR = "HONOR"

    /**
     * Algorithm string passed to setAlg on both paths.
     */
    private var alg = "ecc256"
    private const val SUCCEED = 0
    /**
     * Non-zero, so it lands in buildAttestResult's error branch; being outside -3..-1 it maps to
     * plain -2310.
     */
    private const val FAILED_NO_ERROR_CODE = -9999

    /**
     * First successful JWS. Once set, getAlternateRequestParams returns it without calling the
     * SDK, whatever keys later requests carry; nothing here clears it.
     */
    @Volatile
    private var resultCache: String? = null

    /**
     * Filled together by ensureRiskDetectReflectionLoaded; volatile so the unlocked fast-path
     * check sees values written under the lock.
     */
    @Volatile
    private var appIdentityConstructor: Constructor<*>? = null

    @Volatile
    private var getAppIdentityMethod: Method? = null

    @Volatile
    private var getErrorCodeMethod: Method? = null

    @Volatile
    private var getResultInfoMethod: Method? = null

    private fun getAppId(): String {
        return TicketGuardSettings.honorSdkAppId()
    }

    override val name: String
        get() = "Honor"

    /**
     * Nothing to prepare up front; SDK objects are built per attestation.
     */
    override fun init(): Boolean {
        return true
    }

    override fun getAttestationKeyStore(): KeyStore {
        return AndroidAttestationAdapter.getAttestationKeyStore()
    }

    override fun getKeyPairGenerator(keyGenSpec: KeyGenParameterSpec): KeyPairGenerator {
        return AndroidAttestationAdapter.getKeyPairGenerator(keyGenSpec)
    }

    /**
     * Runs the same checks, with the same logging, that doHonorAttestation repeats on every call.
     */
    fun isApplicable(): Boolean {
        return isRiskDetectSupported()
    }

    fun isHonor(): Boolean {
        return Build.MANUFACTURER.equals(HONOR, ignoreCase = true)
    }

    private fun isRiskDetectSupported(): Boolean {
        if (!isHonor()) {
            TGLog.i(TAG, "isRiskDetectSupported: not Honor, brand: ${Build.MANUFACTURER}")
            return false
        }
        val ignoreHonorSdkVer =
            TicketGuardSettings.honorAttestationIgnoreHonorSdkVer()
        var magicOsSdkInt = 0
        if (!ignoreHonorSdkVer) {
            // If this read throws or yields a non-positive value, the reflective read below gets a
            // second chance.
            magicOsSdkInt = try {
                com.hihonor.android.os.Build.VERSION.MAGIC_SDK_INT
            } catch (e: Exception) {
                TGLog.e(TAG, "isRiskDetectSupported: read MAGIC_SDK_INT failed", e)
                0
            }
            if (magicOsSdkInt <= 0) {
                // 兜底：再通过反射读一次
                TGLog.w(TAG, "isRiskDetectSupported: MAGIC_SDK_INT is 0, retrying via reflection")
                magicOsSdkInt = try {
                    val cls = Class.forName("com.hihonor.android.os.Build\$VERSION")
                    val field = cls.getField("MAGIC_SDK_INT")
                    // A null or non-Int field value counts as 0, which then fails the level check.
                    val value = (field.get(null) as? Int) ?: 0
                    TGLog.i(TAG, "isRiskDetectSupported: reflection MAGIC_SDK_INT=$value")
                    value
                } catch (e: Exception) {
                    TGLog.e(
                        TAG,
                        "isRiskDetectSupported: reflection read MAGIC_SDK_INT failed",
                        e
                    )
                    0
                }
            }
        }
        val androidSdkInt = Build.VERSION.SDK_INT
        // Example: SDK_INT 34 with vendor level 38 passes; SDK_INT 34 with level 0 fails; with the
        // waiver on, the vendor read is skipped, 0 is logged, and only SDK_INT matters.
        val isRiskDetectSupported = androidSdkInt >= MIN_SDK_INT &&
                (ignoreHonorSdkVer || magicOsSdkInt >= API_MAGICOS_8_0)
        TGLog.i(
            TAG,
            "isRiskDetectSupported: isHonor=true, magicOsSdkInt=$magicOsSdkInt, " +
                    "androidSdkInt=$androidSdkInt, " +
                    "ignoreHonorSdkVer=$ignoreHonorSdkVer, " +
                    "isSdkSupported=$isRiskDetectSupported"
        )
        return isRiskDetectSupported
    }

    override fun getAlternateRequestParams(
        snapshot: AttestationSnapshot,
        attestationInfo: AttestationInfo,
    ): RequestParams {
        // Set before the cache check so the snapshot carries the app id on every path, including
        // the exception thrown below.
        val appId = getAppId()
        snapshot.extraAppData = appId
        val cached = resultCache
        if (cached != null) {
            return RequestParams(
                "honor",
                null,
                mapOf(HEADER_HONOR_ATTEST_INFO to cached)
            )
        }
        // Ties the attestation to both public keys: "tee#ree" hashes to 32 bytes, which encode to
        // 44 Base64 characters with no line breaks.
        val nonce = attestationInfo.teePublicKey + "#" + attestationInfo.reePublicKey
        val digest = MessageDigest.getInstance("SHA-256").digest(nonce.toByteArray())
        val base64Nonce = Base64.encodeToString(digest, Base64.NO_WRAP)

        when (val result = doHonorAttestation(base64Nonce, appId)) {
            is HonorAttestResult.Error -> {
                TGLog.e(TAG, "Honor attestation failed", result.exception)
                // The cache stays untouched on failure, so the next request tries the SDK again.
                throw AttestationLocalException(snapshot, result.errorCode, result.errorMsg)
            }

            is HonorAttestResult.Success -> {
                resultCache = result.result
                return RequestParams(
                    "honor",
                    null,
                    mapOf(HEADER_HONOR_ATTEST_INFO to result.result)
                )
            }
        }
    }

    override fun needUpgradeAttestation(): Boolean {
        return TicketGuardSettings.enableHonorAdapterUpgrade()
    }


    private fun buildAppIdentityInstance(nonce: String, appId: String): Any {
        ensureRiskDetectReflectionLoaded()
        synchronized(this) {
            try {
                val ctor = requireNotNull(appIdentityConstructor)
                // The parameter type is AuthRequest as loaded by the SDK's own class loader, so
                // its setters are looked up reflectively on that class rather than on the imported
                // type.
                val paramsType = ctor.parameterTypes[0]
                val params = paramsType.getDeclaredConstructor().newInstance()
                paramsType.getMethod("setNonce", String::class.java).invoke(params, nonce)
                paramsType.getMethod("setAppId", String::class.java).invoke(params, appId)
                paramsType.getMethod("setAlg", String::class.java).invoke(params, alg)
                // A new AppIdentity is built on every call; the lock only serialises construction.
                val attestInstance = ctor.newInstance(params)
                TGLog.i(TAG, "Honor RiskDetect initialized successfully (reflect)")
                return attestInstance
            } catch (e: Exception) {
                TGLog.e(TAG, "Failed to initialize RiskDetect (reflect)", e)
                throw e
            }
        }
    }

    /**
     * Mirrors buildAppIdentityInstance with compile-time types; a failure here becomes -2202 in
     * the caller.
     */
    private fun prepareFraudDetectRequest(nonce: String, appId: String): FraudDetect {
        synchronized(this) {
            try {
                val authRequest = AuthRequest()
                authRequest.setNonce(nonce)
                authRequest.setAppId(appId)
                authRequest.setAlg(alg)
                val fraudDetect = FraudDetect(authRequest)
                TGLog.i(TAG, "Honor RiskDetect initialized successfully (sdk)")
                return fraudDetect
            } catch (e: Exception) {
                TGLog.e(TAG, "Failed to initialize RiskDetect (sdk)", e)
                throw e
            }
        }
    }

    /**
     * Double-checked locking: the unlocked check serves the common loaded case, and the locked
     * recheck stops two threads from resolving twice.
     */
    @Throws(Exception::class)
    private fun ensureRiskDetectReflectionLoaded() {
        if (appIdentityConstructor != null && getAppIdentityMethod != null && getErrorCodeMethod != null && getResultInfoMethod != null) {
            return
        }
        synchronized(this) {
            if (appIdentityConstructor != null && getAppIdentityMethod != null && getErrorCodeMethod != null && getResultInfoMethod != null) {
                return
            }
            // A missing class throws here and reaches doHonorAttestationByReflect as -2302.
            val appIdentityClass = Class.forName(CLASS_APP_IDENTITY)
            val appIdentityResultClass = Class.forName(CLASS_APP_IDENTITY_RESULT)
            // AuthRequest is loaded through AppIdentity's loader so getConstructor can match the
            // exact parameter class.
            val classLoader = appIdentityClass.classLoader!!
            val authRequestClass = classLoader.loadClass(CLASS_AUTH_REQUEST)
            try {
                appIdentityConstructor = appIdentityClass.getConstructor(authRequestClass)
            } catch (ex: Exception) {
                // Logs every declared constructor and method signature to show what the SDK
                // actually offers, then rethrows.
                val ctorDesc = appIdentityClass.declaredConstructors.map { ctor ->
                    val params = ctor.parameterTypes.joinToString(",") { it.name }
                    "${ctor.name}($params)"
                }
                val methodDesc = appIdentityClass.declaredMethods.map { method ->
                    val params = method.parameterTypes.joinToString(",") { it.name }
                    "${method.name}($params)"
                }
                TGLog.e(
                    TAG,
                    "Failed to get constructor for AppIdentity, " +
                            "constructors in appIdentityClass: $ctorDesc," +
                            " methods in appIdentityClass: $methodDesc",
                    ex
                )
                throw ex
            }
            // If one of these lookups throws, earlier fields stay set, but the fast path needs all
            // four, so the next call resolves again.
            getAppIdentityMethod = appIdentityClass.getMethod(METHOD_GET_APP_IDENTITY)
            getErrorCodeMethod = appIdentityResultClass.getMethod(METHOD_GET_ERROR_CODE)
            getResultInfoMethod = appIdentityResultClass.getMethod(METHOD_GET_RESULT_INFO)
        }
    }

    private fun getErrorCode(result: Any): Int {
        return try {
            // Any non-Int return value or reflective failure maps to -9999. A non-zero code then
            // makes buildAttestResult report an error.
            when (val value = getErrorCodeMethod!!.invoke(result)) {
                is Int -> value
                else -> null
            } ?: FAILED_NO_ERROR_CODE
        } catch (e: Exception) {
            TGLog.e(TAG, "Honor RiskDetect getErrorCode failed", e)
            FAILED_NO_ERROR_CODE
        }
    }

    /**
     * A null, non-String or failed result becomes "", which buildAttestResult then reports as a
     * bare code or as an invalid JWS.
     */
    private fun getResultInfo(result: Any): String {
        return try {
            when (val value = requireNotNull(getResultInfoMethod).invoke(result)) {
                is String -> value
                else -> null
            } ?: ""
        } catch (e: Exception) {
            TGLog.e(TAG, "Honor RiskDetect getResultInfo failed", e)
            ""
        }
    }

    /**
     * 执行荣耀认证
     * 根据配置选择反射实现或直接调用SDK
     */
    @JvmOverloads
    fun doHonorAttestation(
        nonce: String,
        appId: String = getAppId()
    ): HonorAttestResult {
        // Read on each call, so switching paths in settings applies to the next attestation.
        val useReflect = TicketGuardSettings.enableHonorAttestationReflect()
        TGLog.i(TAG, "Honor attestation start, useReflect=$useReflect")
        // Returns -2201 before any SDK object is created.
        if (!isRiskDetectSupported()) {
            return HonorAttestResult.Error(-2201, "Honor risk detect not supported")
        }
        return if (useReflect) {
            doHonorAttestationByReflect(nonce, appId)
        } else {
            doHonorAttestationByFraudDetect(nonce, appId)
        }
    }

    /**
     * 荣耀认证反射实现
     */
    fun doHonorAttestationByReflect(
        nonce: String,
        appId: String = getAppId()
    ): HonorAttestResult {
        // Throwable is caught so class-loading errors also surface as -2302 rather than escaping.
        val attestInstance = try {
            buildAppIdentityInstance(nonce, appId)
        } catch (th: Throwable) {
            val currentThread = Thread.currentThread()
            TGLog.e(
                TAG,
                "Failed to initialize RiskDetect (reflect), current ClassLoader: ${currentThread.contextClassLoader}",
                th
            )
            return HonorAttestResult.Error(-2302, "Init error", th)
        }
        val result = try {
            // A null result yields -2303 without a cause; a thrown one yields -2303 carrying the
            // throwable.
            requireNotNull(getAppIdentityMethod).invoke(attestInstance)
                ?: return HonorAttestResult.Error(-2303, "RiskDetect get result error")
        } catch (th: Throwable) {
            return HonorAttestResult.Error(-2303, "RiskDetect get result error with exception", th)
        }
        // true selects the -23xx code range in buildAttestResult.
        return buildAttestResult(getErrorCode(result), getResultInfo(result), true)
    }

    /**
     * 荣耀认证直接调用SDK
     */
    fun doHonorAttestationByFraudDetect(
        nonce: String,
        appId: String = getAppId()
    ): HonorAttestResult {
        val fraudDetect = try {
            prepareFraudDetectRequest(nonce, appId)
        } catch (th: Throwable) {
            return HonorAttestResult.Error(-2202, "Init error", th)
        }
        val detectResult: FraudDetect.FraudRiskResult = try {
            fraudDetect.detectResult
        } catch (th: Throwable) {
            return HonorAttestResult.Error(-2203, "Fraud detect get result error", th)
        }
        val errorCode = detectResult.errorCode
        // Null info becomes "", so a success without info fails the JWS shape check with -2204.
        val resultInfo = detectResult.resultInfo ?: ""
        return buildAttestResult(errorCode, resultInfo, false)
    }

    /**
     * Maps a vendor code and payload to a result: non-zero codes become errors, zero needs a
     * JWS-shaped payload.
     */
    private fun buildAttestResult(
        errorCode: Int,
        resultInfo: String,
        isReflect: Boolean
    ): HonorAttestResult {
        // Any non-zero vendor code is treated as an error, whatever the payload looks like.
        if (errorCode != SUCCEED) {
            val msg = if (resultInfo.isEmpty()) {
                errorCode.toString()
            } else {
                "$errorCode: $resultInfo"
            }
            // Vendor codes -1..-3 are folded in: reflect path -2 gives -2312 with message "-2:
            // info" (or "-2" if info is empty); any other non-zero code stays -2310 or -2210.
            var errCode = if (isReflect) -2310 else -2210
            if (errorCode in -3..-1) {
                errCode += errorCode
            }
            return HonorAttestResult.Error(errCode, msg)
        }
        // A zero code with a payload lacking a dot still fails, as -2304 or -2204.
        if (errorCode == SUCCEED && !isValidJws(resultInfo)) {
            TGLog.e(TAG, "Invalid JWS format: $resultInfo")
            return HonorAttestResult.Error(
                if (isReflect) -2304 else -2204,
                "Invalid JWS format"
            )
        }
        TGLog.i(TAG, "Honor attestation success")
        return HonorAttestResult.Success(errorCode, resultInfo)
    }

    private fun isValidJws(jws: String): Boolean {
        // Trailing empty segments are dropped: "a.b.c" gives 3 parts and passes, "a.b." gives
        // ["a","b"] and passes, "abc" gives 1 part and fails.
        val parts = jws.split(".").dropLastWhile { it.isEmpty() }
        return parts.size >= 2
    }

    /**
     * Success is only built when the vendor code equals SUCCEED, so its code is always 0 here.
     */
    sealed class HonorAttestResult {
        /**
         * The code is the vendor success code.
         */
        data class Success(val code: Int, val result: String) : HonorAttestResult()

        /**
         * errorCode is this adapter's own negative code, not the vendor's; exception is set only
         * where a throwable was caught.
         */
        data class Error(
            val errorCode: Int,
            val errorMsg: String,
            val exception: Throwable? = null
        ) : HonorAttestResult()
    }
}
