package com.bytedance.android.sdk.bdticketguard

import com.google.gson.annotations.SerializedName

/**
 * 一次 TeeKeyStore 密钥对的创建记录。
 */
class KeyCreateLogEntryTee(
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
     * 设备型号。
     */
    @SerializedName("model")
    var model: String = "",

    /**
     * 品牌。
     */
    @SerializedName("brand")
    var brand: String = "",

    /**
     * Android SDK 版本。
     */
    @SerializedName("sdk_version")
    var sdkVersion: Int = 0,

    /**
     * 展示的 Android 版本。
     */
    @SerializedName("display_os_version")
    var displayOsVersion: String = "",

    /**
     * 设备 ID。
     */
    @SerializedName("device_id")
    var deviceId: String = "",
): KeyCreateLogEntry()
