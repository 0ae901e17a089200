/*
 * Bit layout of a Long flag word. Bit 0 and bits 5 to 12 are single yes/no flags. Bits 1-2 hold
 * the TEE init status and bits 3-4 the REE init status, each as a two-bit value from the status
 * constants below. A side's status is read as (flags shr shift) and the mask.
 */
package com.bytedance.android.sdk.bdticketguard

// Flags
const val CLIENT_DATA_FLAG_IS_MAIN_PROCESS = 1L shl 0
const val CLIENT_DATA_FLAG_TEE_PUB_PRESENT = 1L shl 5
const val CLIENT_DATA_FLAG_TEE_CREDENTIAL_PRESENT = 1L shl 6
const val CLIENT_DATA_FLAG_REE_PUB_PRESENT = 1L shl 7
const val CLIENT_DATA_FLAG_REE_HMAC_SUCCESS = 1L shl 8
const val CLIENT_DATA_FLAG_TEE_SIGN_CACHE_HIT = 1L shl 9
const val CLIENT_DATA_FLAG_REE_SIGN_CACHE_HIT = 1L shl 10
const val CLIENT_DATA_FLAG_HMAC_SIGN_CACHE_HIT = 1L shl 11
const val CLIENT_DATA_FLAG_SIGN_CACHE_HIT_FROM_PERSISTENT = 1L shl 12

// Init status bits (1-2 => tee, 3-4 => ree)
const val CLIENT_DATA_FLAG_TEE_INIT_SHIFT = 1
/**
 * The REE shift is 3, so its status sits just above the TEE status. For example, TEE success is 3
 * shl 1 = 6 and REE failed is 1 shl 3 = 8, which combine into 14.
 */
const val CLIENT_DATA_FLAG_REE_INIT_SHIFT = CLIENT_DATA_FLAG_TEE_INIT_SHIFT + 2
const val CLIENT_DATA_FLAG_INIT_STATUS_MASK = 0b11L

// Per-side init status values
const val CLIENT_DATA_INIT_STATUS_NOT_STARTED = 0L
const val CLIENT_DATA_INIT_STATUS_FAILED = 1L
const val CLIENT_DATA_INIT_STATUS_RESERVED = 2L
const val CLIENT_DATA_INIT_STATUS_SUCCESS = 3L
