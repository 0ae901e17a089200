/*
 * Keeps the latest AttestationResult in a volatile field backed by Gson JSON in the
 * sp_TicketGuardManager preferences. Reads use the field first and fall back to parsing the stored
 * JSON, which then refills the field. Saving sets the field before writing, and clearing empties
 * both. The preferences need TicketGuardInnerFrameWork.manager and its init param set before first
 * use.
 */
package com.bytedance.android.sdk.bdticketguard.key.attestation

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.bytedance.android.sdk.bdticketguard.AttestationResult
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.TicketGuardInnerFrameWork
import com.google.gson.Gson

object AttestationDataHolder {
    private const val TAG = "AttestResultHolder"
    private const val SP_KEY_ATTESTATION_RESULT = "bd_ticket_guard_attestation_result"
    private const val SP_KEY_ATTEST_TS_SIGN = "bd_ticket_guard_attest_ts_sign"

    @Volatile
    private var cachedAttestationResult: AttestationResult? = null
    private val gson by lazy { Gson() }
    /**
     * Resolved once on first access; if manager or ticketGuardInitParam is null then, the !!
     * throws.
     */
    private val sp: SharedPreferences by lazy {
        TicketGuardInnerFrameWork.manager!!.ticketGuardInitParam!!.applicationContext.getSharedPreferences(
            "sp_TicketGuardManager",
            Context.MODE_PRIVATE
        )
    }

    fun getAttestationResult(): AttestationResult? {
        return cachedAttestationResult ?: loadAttestationResult()
    }

    fun saveAttestationResult(attestationResult: AttestationResult) {
        cachedAttestationResult = attestationResult
        TGLog.i(TAG, "saveAttestationResult, $attestationResult")
        try {
            // apply writes asynchronously, but the field set above already serves reads in this
            // process; a serialization or write error is only logged.
            sp.edit().putString(SP_KEY_ATTESTATION_RESULT, gson.toJson(attestationResult))
                .apply()
        } catch (e: Exception) {
            TGLog.e(TAG, "saveAttestationResult exception", e)
        }
    }

    fun clearAttestationResult() {
        TGLog.i(TAG, "clearAttestationResult")
        cachedAttestationResult = null
        sp.edit().remove(SP_KEY_ATTESTATION_RESULT).apply()
    }

    private fun loadAttestationResult(): AttestationResult? {
        val json = sp.getString(SP_KEY_ATTESTATION_RESULT, null)
        // A missing or empty entry returns null without touching the cached field.
        if (json.isNullOrEmpty()) {
            return null
        }
        var result: AttestationResult? = null
        try {
            result = gson.fromJson(json, AttestationResult::class.java)
            TGLog.i(TAG, "loadAttestationResult success, $result")
        } catch (e: Exception) {
            TGLog.i(
                TAG,
                "loadAttestationResult fail, ${Log.getStackTraceString(e)}"
            )
        }
        // A parse failure stores null, so the next get tries the preferences again.
        cachedAttestationResult = result
        return result
    }
}
