/*
 * Holds one process-wide HTML flag; it is written only through the setter and is volatile, so
 * every thread reads the latest write.
 */
package io.noties.markwon.html

/** Process-wide switches of the HTML plugin. */
object MarkwonSettings {
    /** The html name-entity setting of the last markdown instance built. */
    @Volatile
    var enableHtmlNameEntityOptimize: Boolean = false
        private set

    @JvmStatic
    fun setEnableHtmlNameEntityOptimize(enable: Boolean) {
        enableHtmlNameEntityOptimize = enable
    }
}
