package com.bytedance.android.anniex

import android.net.Uri
import com.bytedance.android.anniex.lite.flow.base.dispatch.LoadFlowTask
import com.bytedance.android.anniex.lite.flow.base.model.AnnieXModelProvider
import com.bytedance.android.anniex.lite.flow.base.model.AnnieXModelStore
import com.bytedance.android.anniex.lite.flow.model.AnnieXWebPreloadStateModel
import com.bytedance.android.anniex.lite.flow.web.task.AnnieXWebEnginePreloadTask
import com.bytedance.android.anniex.lite.flow.web.task.AnnieXWebModelPreloadTask
import com.bytedance.trae.awaitOnMain
import com.bytedance.trae.startConsented
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnnieXWebPreloadTest {
    private val app = startConsented()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val models = AnnieXModelProvider(AnnieXModelStore())
    private val state = models.get(AnnieXWebPreloadStateModel::class.java)
    private val page = "https://example.com/help"

    /** The schema's page preloaded for [bid] by the model and engine tasks, as the load flow runs them. */
    private fun preload(bid: String, flags: String) = runBlocking {
        val config = LoadFlowTask("web_preload", bid, "session", Uri.parse("sslocal://webview?url=${Uri.encode(page)}&$flags"))
        AnnieXWebModelPreloadTask(config).work(scope, models)
        AnnieXWebEnginePreloadTask(config).work(scope, models)
    }

    @After
    fun stop() = scope.cancel()

    @Test
    fun theEngineIsPreloadedWithTheSchemasPage() {
        preload("help", "enable_model_preload=1&enable_engine_preload=1")

        val engine = awaitOnMain("a preloaded engine") { state.engineView.value }
        assertEquals(page, shadowOf(engine.webView).lastLoadedUrl)
        assertEquals(true, state.webModel.value!!.globalProps!!["isFromEngine"])
    }

    @Test
    fun withoutTheEngineFlagOnlyTheModelIsPreloaded() {
        preload("help2", "enable_model_preload=1")

        assertEquals(page, awaitOnMain("a web model") { state.webModel.value }.url)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(state.engineView.value)
    }
}
