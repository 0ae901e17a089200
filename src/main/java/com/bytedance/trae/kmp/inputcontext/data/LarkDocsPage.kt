package com.bytedance.trae.kmp.inputcontext.data

/**
 * 单页飞书文档读取结果。
 *
 * @property items 本页文档列表。
 * @property nextPageToken 下一页 token；为空表示已读取到最后一页。
 */
data class LarkDocsPage(
    val items: List<LarkDocumentItem>,
    val nextPageToken: String? = null,
)
