package com.bytedance.trae.kmp.home.myspace.data

/**
 * MySpace 飞书资源状态。
 */
enum class MySpaceFeishuStatus {
    /** 当前飞书资源可正常访问。 */
    Available,

    /** 当前飞书标题为空。 */
    EmptyTitle,

    /** 当前飞书资源无权限访问。 */
    NoPermission,

    /** 当前飞书资源不存在或已失效。 */
    NotFoundOrInvalid,
}
