package com.bytedance.android.sdk.bdticketguard.key

private const val SERVER_PUB_KEY = "0484da59433e57dcf11abee49e475e183879d1633e7085dd46bb241a2213f7e83fd9bb2f910b21cbf10a01316910876d0f240822bf02b678157fea0a86d90244e8"
private const val SERVER_CERT_SN = "533240336124694022040808462028007165443034493949"

private const val KEY_DATA_VERSION = 2

const val SP_KEY_REE_KEY_COMPOUND = "sp_key_key_compound_ree"
const val SP_KEY_PRIVATE_KEY_REE = "sp_key_private_key_ree"

const val SP_KEY_PUBLIC_KEY_REE = "sp_key_public_key_ree"
/**
 * This holds the same string as spKeyPrefix in ReeKeyCreateLogManager.
 */
const val SP_KEY_REE_CREATE_LOG = "ree_create_key_log"

// 锁对象
internal val SP_LOCK = Any()

// REE密钥保存状态常量
private const val FLAG_STORAGE_UNKNOWN = -3 // 保存状态未知
/**
 * The negative codes mean no save result is known. 0 marks a failed save and 1 a successful one.
 */
private const val FLAG_STORAGE_NOT_WAITED = -2 // 未等待保存
private const val FLAG_STORAGE_NOT_HAPPENED = -1 // 保存未发生
private const val FLAG_STORAGE_FAILED = 0 // 保存失败
private const val FLAG_STORAGE_SUCCESS = 1 // 保存成功

// 保存重试最大次数
private const val SAVE_KEY_MAX_ATTEMPT = 3

// Salt for the REE key compound
private const val REE_KEY_COMPOUND_SALT = -4760742119440155486L
private const val TAG = "ReeKeyHelper"
