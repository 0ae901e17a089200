/*
 * Enumerates three direct input actions, kept apart from ContextSource values.
 */
package com.bytedance.trae.conversation.inputcontext

/** 相机/照片选择器/本地文件选择等输入上下文直接动作。 */
enum class InputContextDirectAction {
    CAMERA,
    PHOTOS,
    LOCAL_FILE,
}
