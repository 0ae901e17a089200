// Stand-in for the player SDK's video view (UniVideoView; no registry serves the SDK): a SurfaceView whose
// surface, once the system creates it, is the window the engine draws into.
package com.bytedance.vcloud.uniplayer

import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

enum class UniScaleType { ASPECT_FIT }

/** One surface of the view; the bound engine renders into it until it is destroyed. */
class UniVideoWindow internal constructor(private val holder: SurfaceHolder) {
    internal var engine: UniAVEngine? = null

    fun bindEngine(engine: UniAVEngine) {
        this.engine = engine
        engine.setDisplay(holder)
    }
}

@Composable
fun UniVideoView(modifier: Modifier, onWindowChanged: (UniVideoWindow) -> Unit, scaleType: UniScaleType) {
    val currentOnWindowChanged by rememberUpdatedState(onWindowChanged)
    AndroidView(
        factory = { context ->
            SurfaceView(context).apply {
                holder.addCallback(object : SurfaceHolder.Callback {
                    private var window: UniVideoWindow? = null

                    override fun surfaceCreated(holder: SurfaceHolder) {
                        window = UniVideoWindow(holder).also { currentOnWindowChanged(it) }
                    }

                    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

                    override fun surfaceDestroyed(holder: SurfaceHolder) {
                        window?.engine?.setDisplay(null)
                        window = null
                    }
                })
            }
        },
        modifier = modifier,
    )
}
