/*
 * Holds the tracking record for a signed ticket: its signing path and log id, both public keys,
 * optional UpdateAttestTs signature path and log id, a schema version, and when and under which
 * app version the token was updated. A record is either built fresh, where a flag decides whether
 * the update time and app version are stamped, or derived from a previous record once
 * UpdateAttestTs is signed. serializeToJson and createFromJson use the same nine keys, so a
 * written record reads back through the other. Serialized and Unserialized pass these two
 * companion functions to the lazy wrappers as converters.
 */
package com.ss.android.token

import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.utils.LazySerializedData
import com.bytedance.sdk.account.utils.LazyUnserializedData
import com.bytedance.sdk.account.utils.Utils
import com.ss.android.account.TTAccountInit
import org.json.JSONObject

data class TicketTrackData(
    /**
     * 签名ticket之后的sign
     */
    val sourcePath: String,
    /**
     * 签名ticket之后的logId
     */
    val sourceLogId: String,
    /**
     * tee_pub
     */
    val teePub: String,
    /**
     * 该次端上生成的 ree_pub
     */
    val reePub: String,
    /**
     * UpdateAttestTs签名之后的sign
     */
    val updateAttestTsSignPath: String = "",
    /**
     * UpdateAttestTs签名之后的logid
     */
    val updateAttestTsSignLogId: String = "",
    /**
     * version 2：带有 updateAttestTsSignPath、updateAttestTsSignLogId 字段
     */
    val version: Int = TRACK_DATA_VERSION,
    val tokenUpdateTime: Long = System.currentTimeMillis(),
    val tokenUpdateAppVersion: String = "",
) {
    /**
     * When tokenUpdate is false the time stays 0 and the app version empty, so the record carries
     * no update stamp; the UpdateAttestTs fields always start empty here.
     */
    constructor(
        sourcePath: String,
        sourceLogId: String,
        teePub: String,
        reePub: String,
        tokenUpdate: Boolean
    ) : this(sourcePath,
        sourceLogId,
        teePub,
        reePub,
        "",
        "",
        TRACK_DATA_VERSION,
        if (tokenUpdate) System.currentTimeMillis() else 0,
        if (tokenUpdate) Utils.getAppVersionName(TTAccountInit.getApplicationContext()) else ""
    )

    /**
     * Copies every field of lastTrackData except the two UpdateAttestTs values and the version,
     * which is reset to TRACK_DATA_VERSION even if the old record was read as version 0.
     */
    constructor(
            lastTrackData: TicketTrackData, updateAttestTsSignPath: String, updateAttestTsSignLogId: String
    ) : this(lastTrackData.sourcePath, lastTrackData.sourceLogId,
        lastTrackData.teePub,
        lastTrackData.reePub,
        updateAttestTsSignPath, updateAttestTsSignLogId,
        TRACK_DATA_VERSION, lastTrackData.tokenUpdateTime,
        lastTrackData.tokenUpdateAppVersion)

    fun serializeToJson(): JSONObject {
        val json = JSONObject()
        json.put("sourcePath", sourcePath)
        json.put("sourceLogId", sourceLogId)
        json.put("teePub", teePub)
        json.put("reePub", reePub)
        json.put("updateAttestTsSignPath", updateAttestTsSignPath)
        json.put("updateAttestTsSignLogId", updateAttestTsSignLogId)
        json.put("version", version)
        json.put("tokenUpdateTime", tokenUpdateTime)
        json.put("tokenUpdateAppVersion", tokenUpdateAppVersion)
        return json
    }

    companion object CREATOR {
        @JvmStatic
        internal fun createFromJson(json: String?): TicketTrackData? {
            // Null or empty input returns null without logging; malformed JSON is logged in the
            // catch and also returns null.
            if (null == json || json.isEmpty()) {
                return null
            }
            var data: TicketTrackData? = null
            try {
                val jsonObject = JSONObject(json)
                val sourcePath = jsonObject.optString("sourcePath")
                val sourceLogId = jsonObject.optString("sourceLogId")
                val teePub = jsonObject.optString("teePub")
                val reePub = jsonObject.optString("reePub")
                // Older records without the UpdateAttestTs keys come back with empty strings for
                // them.
                val updateAttestTsSignPath = jsonObject.optString("updateAttestTsSignPath")
                val updateAttestTsSignLogId = jsonObject.optString("updateAttestTsSignLogId")
                val version = jsonObject.optInt("version", 0) //缺省会产生old schema
                // An absent time reads as 0, not the current time that the primary constructor
                // would use by default.
                val tokenUpdateTime = jsonObject.optLong("tokenUpdateTime", 0)
                val tokenUpdateAppVersion = jsonObject.optString("tokenUpdateAppVersion", "")
                data = TicketTrackData(
                    sourcePath, sourceLogId, teePub, reePub,
                    updateAttestTsSignPath, updateAttestTsSignLogId,
                    version, tokenUpdateTime, tokenUpdateAppVersion,
                )
            } catch (e: Exception) {
                AccountLog.e("TicketTrackData", "createFromJson error", e)
            }

            return data
        }

        @JvmStatic
        internal fun serializeToJson(ticketTrackData: TicketTrackData?): String {
            // A null record serializes to an empty string, which createFromJson turns back into
            // null.
            return ticketTrackData?.serializeToJson()?.toString() ?: ""
        }
    }

    internal class Serialized(rawData: String) :
        LazySerializedData<TicketTrackData>(rawData, { CREATOR.createFromJson(it) })

    internal class Unserialized(data: TicketTrackData) :
        LazyUnserializedData<TicketTrackData>(data, { CREATOR.serializeToJson(it) })
}
