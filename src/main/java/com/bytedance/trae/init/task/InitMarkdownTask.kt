/*
 * Runs as an "Infra" launch task that fills the markdown library's three shared delegates: image
 * loading, formula drawing and error logging.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.init.task.base.IInitReportTask
import com.bytedance.trae.utils.logger.FLogger
import com.valreria.business.markdown.api.depend.IMarkdownLogger
import com.valreria.business.markdown.api.depend.markdownLoggerDelegate
import com.valreria.business.markdown.api.extplugin.image.imagePluginDelegate
import com.valreria.business.markdown.api.extplugin.latex.latexPluginDelegate
import com.valreria.business.markdown.fresco.FrescoImagePluginDelegate
import com.valreria.business.markdown.latex.JLatexPluginDelegate

class InitMarkdownTask : IInitTask, IInitReportTask {
    override val scene: String = "Infra"

    /**
     * Gives the markdown library its host parts: images load through Fresco, formulas
     * draw through JLatexMath, and its logs go to the app's logger.
     */
    override fun runInternal() {
        // These are plain assignments to shared top-level properties, so a read made before this
        // task runs sees whatever was there before, and a later assignment elsewhere replaces
        // these.
        imagePluginDelegate = FrescoImagePluginDelegate(AppHost.application)
        latexPluginDelegate = JLatexPluginDelegate()
        // The one override passes tag and message to FLogger.e unchanged.
        markdownLoggerDelegate = object : IMarkdownLogger {
            override fun e(tag: String, msg: String) {
                FLogger.e(tag, msg)
            }
        }
    }
}
