package com.bytedance.trae.conversation.chat.share

data class UserAttachmentInfo(
    /** 原始 URI / 资源引用 */
    val uri: String,
    /** 原始文件名 */
    val filename: String,
    /** 关联的 user message id */
    val messageId: String,
    /** 远程目标路径 */
    val remotePath: String,
    /** 附件来源类型 */
    val source: AttachmentSource,
    /** 是否需要解码 */
    val needsDecode: Boolean,
) {
    /** TOS 资源的 oid（仅 TOS 来源） */
    val resourceOid: String?
        get() =
            when (source) {
                AttachmentSource.TOS -> uri.removePrefix("trae-res://remote_resource/").ifBlank { null }
                else -> null
            }

    /** Hub 会话附件的 target（仅 HUB_SESSION 来源，uri 为空时为 null） */
    val hubTarget: String?
        get() =
            when (source) {
                AttachmentSource.HUB_SESSION ->
                    uri.let {
                        // "/sessions/x" gives "asset/sessions/x" and "/a" gives "asset/a". An
                        // empty uri gives bare "asset", which becomes null.
                        if (it.startsWith("/sessions")) "asset/${it.removePrefix("/")}"
                        else "asset$it"
                    }.takeIf { it != "asset" }
                else -> null
            }
}
