package com.bytedance.android.sdk.bdticketguard

import com.google.gson.annotations.SerializedName

/**
 * 一次 ReeKeyStore 密钥对的创建记录。
 */
class KeyCreateLogEntryRee(
    /**
     * 密钥对创建时间。
     */
    @SerializedName("create_time")
    override var createTime: Long = 0L,

    /**
     * 密钥对创建原因。
     */
    @SerializedName("create_reason")
    override var createReason: String = "",

    /**
     * 密钥对对应的公钥。
     */
    @SerializedName("pub_key")
    override var publicKey: String = "",

    /**
     * 空闲存储空间（MiB）。
     */
    @SerializedName("free_storage_space_mib")
    var freeStorageSpaceMiB: Long = -1,
): KeyCreateLogEntry()
