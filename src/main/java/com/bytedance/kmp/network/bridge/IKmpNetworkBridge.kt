package com.bytedance.kmp.network.bridge

/**
 * The platform network implementation the shared code is initialised with.
 */
interface IKmpNetworkBridge
