/*
 * Shows a one-time dialog asking the user to enable notifications for automations, driven by list
 * updates. onAutomationListUpdated checks the class-comment conditions and, when all hold,
 * persists the prompted flag before showing the dialog. The dialog therefore appears at most once
 * while the flag stays stored, even if dismissed. Store keeps that flag in a Keva repository
 * opened on first access.
 */
package com.bytedance.trae.kmp.home.automation

import android.app.Activity
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bytedance.keva.Keva
import com.bytedance.trae.common.widget.CustomConfirmDialog
import com.bytedance.trae.home.R
import com.bytedance.trae.push.api.IPushService

/**
 * 命中以下条件都满足时弹权限引导弹窗，并在弹出时落 hasPrompted 标记：
 *  - [onAutomationListUpdated] 回调时列表第一页已加载（hasLoadedFirstPage=true）
 *  - 任务列表非空
 *  - 当前系统通知权限未授予
 *  - 本地 [Store.hasPrompted] = false
 *  - host Activity 未结束且至少处于 STARTED
 *
 * 弹窗内容与按钮行为详见 [presentPrompt]。
 */
class AutomationNotificationPromptCoordinator {
    private val store = Store()

    fun onAutomationListUpdated(
        taskIds: List<String>,
        hasLoadedFirstPage: Boolean,
        host: Activity?,
    ) {
        if (!hasLoadedFirstPage) return
        if (taskIds.isEmpty()) return
        if (store.hasPrompted) return
        if (IPushService.isNotificationPermissionGranted()) return
        // A null host, or one that is finishing, destroyed or below STARTED, skips the prompt
        // without setting the flag, so a later update can still show it.
        val activeHost = host?.takeIf { it.isActiveHost() } ?: return
        // Setting the flag first means another list update arriving while the dialog is open does
        // not show a second one.
        store.hasPrompted = true
        presentPrompt(activeHost)
    }

    /**
     * 用 [CustomConfirmDialog] 弹自动化通知权限引导：标题 + 文案 + 「以后再说」/「前往系统设置」按钮。
     * 「前往系统设置」通过 [CustomConfirmDialog.Config.onConfirm] 跳转系统通知设置。
     */
    private fun presentPrompt(activity: Activity) {
        CustomConfirmDialog(
            context = activity as Context,
            config =
                CustomConfirmDialog.Config(
                    title = activity.getString(R.string.automation_notify_permission_title),
                    message = activity.getString(R.string.automation_notify_permission_message),
                    cancelText = activity.getString(R.string.automation_notify_permission_later),
                    confirmText = activity.getString(R.string.automation_notify_permission_go_settings),
                    onConfirm = {
                        IPushService.openSystemNotificationSetting()
                    },
                ),
        ).show()
    }

    /**
     * Activities that are not a LifecycleOwner count as inactive, because the null-safe chain
     * yields null, which is not equal to true.
     */
    private fun Activity.isActiveHost(): Boolean =
        !isFinishing &&
            !isDestroyed &&
            (this as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(
                Lifecycle.State.STARTED,
            ) == true

    private class Store {
        /**
         * lazy defers opening the repository until hasPrompted is first read or written.
         */
        private val keva by lazy { Keva.getRepo(REPO_NAME) }

        var hasPrompted: Boolean
            get() = keva.getBoolean(KEY_HAS_PROMPTED, false)
            set(value) {
                keva.storeBoolean(KEY_HAS_PROMPTED, value)
            }

        private companion object {
            const val REPO_NAME = "automation_notify_prompt"
            const val KEY_HAS_PROMPTED = "automation.notifyPrompt.hasPrompted"
        }
    }
}
