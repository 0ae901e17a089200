package com.bytedance.trae.conversation.chat.toolcall

import android.content.Context
import com.bytedance.trae.im.model.ParsedToolCallInfo

/**
 * 工具详情卡片创建器接口
 * 
 * 用于创建工具的详细执行结果卡片
 */
interface IToolDetailCardCreator {
    /**
     * 创建工具详情卡片
     * 
     * @param context Context
     * @param toolCallInfo 工具调用信息（包含执行参数、结果等）
     * @param planItemContext 计划项上下文（可选）
     * @return 详情卡片，如果无内容可展示则返回 null
     */
    fun createDetail(
        context: Context,
        toolCallInfo: ParsedToolCallInfo,
        planItemContext: PlanItemContext? = null
    ): ToolDetailCard?
}
