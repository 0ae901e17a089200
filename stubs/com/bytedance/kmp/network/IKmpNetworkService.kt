// Stand-in for the maker's shared-code network service interface, which the app implements and registers with KmpServiceManager.
package com.bytedance.kmp.network

import com.bytedance.kmp.spi.IKmpService

interface IKmpNetworkService : IKmpService
