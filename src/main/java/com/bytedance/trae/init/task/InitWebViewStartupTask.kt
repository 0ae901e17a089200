/*
 * Runs as a "Basic" launch task that asks WebSettings for the default user agent with the
 * application context and drops the returned string, because only the call's side effect is
 * wanted.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.init.task.base.IInitReportTask
import android.webkit.WebSettings
import com.bytedance.trae.common.apphost.AppHost

class InitWebViewStartupTask : IInitTask, IInitReportTask {
    override val scene: String = "Basic"

    /**
     * Starts the WebView provider early (reading its default user agent loads it), so the first web page opens faster.
     */
    override fun runInternal() {
        WebSettings.getDefaultUserAgent(AppHost.application)
    }
}
