/*
 * Runs the web and Lynx preload tasks the way the load flow does, model task then engine task, and
 * checks what lands in the shared preload state models. The schema's flags choose what is
 * preloaded. Both flags give a web engine that loaded the page; only the model flag gives a model
 * but no engine. For Lynx, the template comes from a bound global config service, and the
 * page-cache globals emitted afterwards reach the loaded model. Results arrive asynchronously, so
 * the tests wait for them on the main thread.
 */
package com.bytedance.android.anniex

import android.net.Uri
import com.bytedance.android.anniex.lite.flow.base.dispatch.LoadFlowTask
import com.bytedance.android.anniex.lite.flow.base.model.AnnieXModelProvider
import com.bytedance.android.anniex.lite.flow.base.model.AnnieXModelStore
import com.bytedance.android.anniex.lite.flow.model.AnnieXWebPreloadStateModel
import com.bytedance.android.anniex.lite.flow.web.task.AnnieXWebEnginePreloadTask
import com.bytedance.android.anniex.lite.flow.web.task.AnnieXWebModelPreloadTask
import com.bytedance.android.anniex.lite.model.AnnieXLynxPreloadStateModel
import com.bytedance.android.anniex.lite.task.AnnieXLynxEnginePreloadTask
import com.bytedance.android.anniex.lite.task.AnnieXLynxModelPreloadTask
import com.bytedance.ies.bullet.kit.lynx.service.BaseLynxGlobalConfigService
import com.bytedance.ies.bullet.kit.lynx.service.ILynxGlobalConfigService
import com.bytedance.ies.bullet.service.base.impl.ServiceCenter
import com.zenlafen.tasm.TemplateBundle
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
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnnieXPreloadTest {
    private val app = startConsented()
    /**
     * A supervisor job keeps one failed task from cancelling the others. The scope is cancelled
     * after every test so that no work outlives it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val models = AnnieXModelProvider(AnnieXModelStore())
    /**
     * Every task shares this store, so the state read here is what the tasks wrote.
     */
    private val state = models.get(AnnieXWebPreloadStateModel::class.java)
    private val page = "https://example.com/help"

    /** The schema's page preloaded for [bid] by the model and engine tasks, as the load flow runs them. */
    private fun preload(bid: String, flags: String) = runBlocking {
        // The preload flags follow the encoded page as extra query parameters.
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
        // The web model records that it came from the preloaded engine.
        assertEquals(true, state.webModel.value!!.globalProps!!["isFromEngine"])
    }

    @Test
    fun withoutTheEngineFlagOnlyTheModelIsPreloaded() {
        preload("help2", "enable_model_preload=1")

        assertEquals(page, awaitOnMain("a web model") { state.webModel.value }.url)
        // Pending main-thread work runs first, so an engine preloaded late would still show up
        // before the null check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(state.engineView.value)
    }

    @Test
    fun theLynxEngineIsPreloadedWithTheTemplateAndTheCachedPagesGlobals() {
        val template = "https://example.com/card/template.js?flow_page_cache_param=1"
        val bundle = TemplateBundle(ByteArray(1))
        ServiceCenter.instance().bind("card", ILynxGlobalConfigService::class.java, object : BaseLynxGlobalConfigService() {
            // Returns the bundle only for the exact template URL, so finding the same instance on
            // the engine shows the service was asked with that URL.
            override fun getTemplateBundleByUrl(url: String) = bundle.takeIf { url == template }
        })
        val lynx = models.get(AnnieXLynxPreloadStateModel::class.java)
        runBlocking {
            val config = LoadFlowTask("lynx_preload", "card", "session",
                Uri.parse("sslocal://lynxview?url=${Uri.encode(template)}&enable_model_preload=1&enable_engine_preload=1"))
            AnnieXLynxModelPreloadTask(config).work(scope, models)
            AnnieXLynxEnginePreloadTask(config).work(scope, models)
            // The globals are emitted after both tasks have returned, and the engine must still
            // apply them to its loaded model.
            lynx.cacheParam.emit(mapOf("user" to "u1"))
        }

        val engine = awaitOnMain("a loaded Lynx engine") { lynx.lynxEngine.value?.takeIf { it.loadedModel != null } }
        assertEquals(template, engine.loadedModel!!.url)
        assertEquals("u1", engine.loadedModel!!.globalProps!!.data["user"])
        assertSame(bundle, engine.templateBundle)
    }
}
