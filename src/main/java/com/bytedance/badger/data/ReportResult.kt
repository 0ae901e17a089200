package com.bytedance.badger.data

/**
 * Both Success and Failure default reportStage to FINAL, so results from an earlier stage must
 * pass their stage explicitly.
 */
sealed class ReportResult {
    /**
     * 上报成功
     *
     * @param logId 日志ID
     * @param sceneId 场景ID
     * @param isFull 是否是完整数据
     * @param reportStage 上报阶段
     */
    data class Success(
        val logId: String?,
        val sceneId: Int,
        val isFull: Boolean,
        val reportStage: ReportStage = ReportStage.FINAL
    ) : ReportResult()

    /**
     * 上报失败
     *
     * @param error 错误信息
     * @param canRetry the caller may report the scene again
     * @param isReportGenerated 上报请求是否已经生成
     * @param reportStage 失败发生的阶段
     */
    data class Failure(
        val error: Throwable,
        val canRetry: Boolean = false,
        val isReportGenerated: Boolean = false,
        val reportStage: ReportStage = ReportStage.FINAL
    ) : ReportResult()
}
