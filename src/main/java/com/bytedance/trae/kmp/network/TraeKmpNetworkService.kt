package com.bytedance.trae.kmp.network

import com.bytedance.kmp.network.IKmpNetworkService

/** The app's network service for shared code, registered by KmpNetworkInitializer. */
class TraeKmpNetworkService : IKmpNetworkService
