/*
 * Holds an attestation outcome whose public keys, adapter and type serialize to Gson under
 * snake_case JSON names. The logId and monitorData fields are transient, so both Java
 * serialization and Gson's default settings leave them out.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.data.KeyAttestationParams
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AttestationResult(
    @SerializedName("tee_public_key")
    val teePublicKey: String = "",
    @SerializedName("ree_public_key")
    val reePublicKey: String = "",
    @SerializedName("attestation_adapter")
    val attestationAdapter: String = "",
    @SerializedName("attest_type")
    val attestType: Int = ATTEST_TYPE_UNKNOWN,
    @Transient
    val logId: String = "",
    @Transient
    var monitorData: MonitorData? = null
) : Serializable {
    /**
     * Timing and snapshot details that stay in memory with the result only.
     */
    data class MonitorData(
        val localAttestationTimeMs: Long,
        val remoteAttestationTimeMs: Long,
        val snapshot: AttestationSnapshot,
        val attestationParams: KeyAttestationParams? = null
    )
}
