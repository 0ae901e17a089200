package com.bytedance.kmp.network.bridge

/**
 * A response whose body has been decoded to T.
 */
class KmpResponse<T>
