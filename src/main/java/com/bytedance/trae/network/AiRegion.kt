/*
 * Parses region text case-insensitively into CN, SG or US; null or unrecognized values become CN.
 */
package com.bytedance.trae.network

// 区域定义（供外部区分分区域详细域名）
enum class AiRegion { CN, SG, US;
    companion object {
        fun from(value: String?): AiRegion = when (value?.uppercase()) {
            "SG" -> SG
            "US" -> US
            else -> CN
        }
    }
}
