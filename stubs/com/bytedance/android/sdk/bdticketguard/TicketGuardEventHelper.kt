// Stand-in for the maker's ticket-guard SDK event helper: each event goes, with its parameters, to the monitor the
// host's init parameter gives.
package com.bytedance.android.sdk.bdticketguard

import android.os.Environment
import android.os.StatFs
import org.json.JSONObject

object TicketGuardEventHelper {
    /** Whether every step of a guarded request is reported (the account settings' full log switch). */
    @Volatile
    var enableFullPathTrack = false

    @JvmStatic
    fun onEvent(eventName: String, params: JSONObject?) {
        TicketGuardInnerFrameWork.manager?.ticketGuardInitParam?.monitor?.onEvent(eventName, params ?: JSONObject())
    }

    fun monitorRequestCert(
        success: Boolean, errorMsg: String?, cost: Long, scene: String?, logId: String?,
        hasCsr: Boolean, hasServerData: Boolean, hasCert: Boolean, hasServerCert: Boolean, hasServerSn: Boolean
    ) = onEvent(
        "bd_ticket_guard_request_cert",
        jsonObjectOf(
            "status" to if (success) 0 else 1, "error_msg" to errorMsg, "cost" to cost, "scene" to scene, "logid" to logId,
            "has_csr" to hasCsr, "has_server_data" to hasServerData, "has_cert" to hasCert,
            "has_server_cert" to hasServerCert, "has_server_sn" to hasServerSn
        )
    )

    fun monitorInitFinish(taskStates: Map<*, *>) =
        onEvent("bd_ticket_guard_init_finish", JSONObject(taskStates.entries.associate { it.key.toString() to it.value.toString() }))

    fun monitorKeyPairVerifyResult(pubKey: String, result: Boolean?, methodName: String, methodIndex: Int, error: Throwable?) = onEvent(
        "bd_ticket_guard_key_pair_verify",
        jsonObjectOf("pub_key" to pubKey, "result" to result, "method" to methodName, "method_index" to methodIndex, "error" to error?.toString())
    )

    /** Free bytes of the data partition that holds the shared preferences, -1 when unknown. */
    fun getSharedPrefsPartitionAvailable(): Long =
        runCatching { StatFs(Environment.getDataDirectory().path).availableBytes }.getOrDefault(-1L)
}
