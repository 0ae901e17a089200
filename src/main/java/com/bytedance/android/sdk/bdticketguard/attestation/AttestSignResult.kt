/*
 * Models the outcome of an attestation signing attempt as either a success with the signature and
 * its metadata or a failure with an error and numeric code. It converts both cases to and from one
 * flat JSON string. toJson writes one key set for both cases, leaving the other case's fields
 * null, and fromJson picks the case from isSuccess. The companion holds the negative error codes,
 * grouped in -90xx, -91xx, -92xx and -93xx ranges.
 */
package com.bytedance.android.sdk.bdticketguard.attestation

import com.bytedance.android.sdk.bdticketguard.TGLog
import org.json.JSONObject

/**
 * Attestation sign result.
 */
sealed class AttestSignResult {

    /**
     * Shared by both cases, so it is read before the case is known.
     */
    abstract val adapterName: String

    data class Success(
        override val adapterName: String,

        val attestSign: String,

        val isCached: Boolean,

        val signContent: AttestSignContent,

        val durationNs: Long,

        val attestPubKey: String,

        ) : AttestSignResult()

    data class Failed(
        override val adapterName: String,

        val error: Throwable,

        val errorCode: Int
    ) : AttestSignResult()

    /**
     * The errorCode key is always present: 0 for Success, the stored code for Failed.
     */
    fun toJson(): String = JSONObject(mapOf(
        "isSuccess" to (this is Success),
        "adapterName" to adapterName,
        "attestSign" to (this as? Success)?.attestSign,
        "error" to (this as? Failed)?.error?.message,
        "errorCode" to ((this as? Failed)?.errorCode ?: 0), // 0 means success
        "isCached" to (this as? Success)?.isCached,
        "signContent" to (this as? Success)?.signContent?.serialize(),
        "durationNs" to (this as? Success)?.durationNs,
        "attestPubKey" to (this as? Success)?.attestPubKey
    )).toString()

    /**
     * When a cause is given, its class name and message are appended in brackets to the message.
     */
    class AttestSignFailedException(
        val errorCode: Int,
        val errorMessage: String,
        cause: Throwable? = null
    ) : RuntimeException(
        "Attest sign failed: $errorMessage ${if (cause != null) {
            "cause: [${cause::class.java.name}: ${cause.message}]"
        } else {
            ""
        }}",
        cause
    )

    /**
     * Carries the previous result, possibly null, and embeds its toString in the message.
     */
    class NoAttestSignCacheException(
        val lastResult: AttestSignResult?
    ) : RuntimeException(
        "No attest sign cache, last result: $lastResult",
    )

    companion object {

        const val ERROR_NOT_AVAILABLE = -9001

        const val ERROR_UNKNOWN = -9000

        // Each derived code counts down from the one before it: -9002, then -9003, then -9004.
        const val ERROR_ANDROID_VERSION_TOO_LOW = ERROR_NOT_AVAILABLE - 1

        const val ERROR_CALLED_FROM_SUBPROCESS = ERROR_ANDROID_VERSION_TOO_LOW - 1

        const val ERROR_TASK_REJECTED = ERROR_CALLED_FROM_SUBPROCESS - 1

        const val ERROR_NO_ATTESTATION_RESULT = -9101

        // Resolves to -9102.
        const val ERROR_NO_SIGN_CACHE = ERROR_NO_ATTESTATION_RESULT - 1

        const val ERROR_KEYSTORE_NOT_FOUND = -9202

        // Resolves to -9203, and the next one to -9204.
        const val ERROR_KEY_NOT_FOUND = ERROR_KEYSTORE_NOT_FOUND - 1

        const val ERROR_KEYSTORE_FAILED = ERROR_KEY_NOT_FOUND - 1

        /**
         * Cannot get attest sign.
         */
        const val ERROR_SIGN_FAILED_UNKNOWN = -9201

        /**
         * Sign content is empty.
         */
        const val ERROR_SIGN_EMPTY = -9205

        /**
         * IPC failed.
         */
        const val ERROR_IPC_FAILED = -9301

        fun fromJson(json: String): AttestSignResult? = try {
            with(JSONObject(json)) {
                val isSuccess = getBoolean("isSuccess")
                val adapterName = getString("adapterName")
                // These are lazy, so a Failed JSON never reads these success-only keys and cannot
                // throw on them.
                val isCached by lazy { getBoolean("isCached") }
                val signContent by lazy { AttestSignContent.deserialize(getString("signContent")) }
                val durationNs by lazy { getLong("durationNs") }
                val attestPubKey by lazy { getString("attestPubKey") }
                if (isSuccess) {
                    Success(
                        adapterName = adapterName,
                        attestSign = getString("attestSign"),
                        isCached = isCached,
                        signContent = signContent,
                        durationNs = durationNs,
                        attestPubKey = attestPubKey
                    )
                } else {
                    // Only the error message survives the JSON round trip, wrapped in a plain
                    // Exception, so the original exception type is lost. A missing errorCode
                    // becomes -1.
                    Failed(
                        adapterName = adapterName,
                        error = Exception(getString("error")),
                        errorCode = optInt("errorCode", -1)
                    )
                }
            }
        } catch (e: Exception) {
            // Any parse error, such as a missing key, is logged and yields null instead of
            // propagating.
            TGLog.e("AttestSignResult", "fromJson error", e)
            null
        }

    }

}
