package com.bytedance.trae.network

/**
 * 域名拉取结果
 * @param normal 公共/默认域名
 * @param regions 分区域详细域名
 */
data class DomainList @JvmOverloads constructor(
    val normal: String,
    val regions: Map<AiRegion, String> = emptyMap()
)
