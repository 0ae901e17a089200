package com.bytedance.trae.kmp.inputcontext.data

import com.bytedance.trae.kmp.network.KmpHttpClient

/**
 * Lambdas are invoked on each resolve, so values follow current state; defaults yield null,
 * leaving those fields unset.
 */
data class InputContextRuntimeEnvironment(
    /** KMP 平台网络客户端。 */
    val httpClient: KmpHttpClient? = null,
    /** 账号 id。 */
    val accountId: () -> String? = { null },
    /** 工作区 id。 */
    val workspaceId: () -> String? = { null },
    /** 设备 id。 */
    val deviceId: () -> String? = { null },
    /** 工作目录。 */
    val workspaceFolder: () -> String? = { null },
    /** 配置名。 */
    val configName: () -> String? = { null },
    /** agent 类型。 */
    val agentType: () -> String? = { null },
)
