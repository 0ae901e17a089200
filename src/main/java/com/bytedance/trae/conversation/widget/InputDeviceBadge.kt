/*
 * Kinds of badge shown in the input for the selected device.
 */
package com.bytedance.trae.conversation.widget

enum class InputDeviceBadge { WORK, IDE }
