package com.bytedance.trae.kmp.home.myspace

import android.os.Looper
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.backend.MySpaceRoutes.Artifact
import com.bytedance.trae.kmp.artifacts.artifact.AndroidArtifactRepositoryProvider
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceUiState
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceViewModel
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.platform.api.ISdkCommonHttp
import com.bytedance.trae.startConsented
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * My Space's library as its screen's view model loads it from the local backend (the screen itself,
 * CmpMySpaceFragment, stays out of the build until the preview and authorization types land).
 */
@RunWith(RobolectricTestRunner::class)
class MySpaceLibraryTest {
    private val backend = LocalBackend().start()

    @Before
    fun setUp() {
        startConsented()
        backend.validTokens += "t1"
        ServiceManager.get().registerService(ISdkCommonHttp::class.java, object : ISdkCommonHttp {
            override fun getToken() = "t1"
        })
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun listsTheLibraryPinsAnArtifactAndSearchesIt() {
        val report = Artifact("a1", "report.html", "html", mtime = 3_000, sessionId = "s1")
        backend.mySpace.add(report)
        backend.mySpace.add(Artifact("a2", "chart.png", "image", mtime = 2_000, sessionId = "s1"))
        // Built as CmpMySpaceFragment's factory builds it.
        val viewModel = MySpaceViewModel(
            AndroidKmpHttpClientFactory.get(),
            artifactPreparer = AndroidArtifactRepositoryProvider.repository,
            searchDebounceMillis = 200L,
        )
        waitFor(viewModel) { names(it) == listOf("report.html", "chart.png") && it.pinnedArtifacts.isEmpty() }

        viewModel.onAction(MySpaceAction.Pin("a1"))
        waitFor(viewModel) { report.pinnedAt != null && it.pinnedArtifacts.map { a -> a.id } == listOf("a1") }
        viewModel.onAction(MySpaceAction.Unpin("a1"))
        waitFor(viewModel) { it.pinnedArtifacts.isEmpty() }
        assertNull(report.pinnedAt)

        viewModel.onAction(MySpaceAction.ActivateSearch)
        viewModel.onAction(MySpaceAction.UpdateSearchQuery("REP"))
        waitFor(viewModel) { names(it) == listOf("report.html") }
        viewModel.onAction(MySpaceAction.UpdateSearchQuery(""))
        waitFor(viewModel) { names(it) == listOf("report.html", "chart.png") }
    }

    private fun names(state: MySpaceUiState) = state.artifacts.map { it.displayName }

    /** Runs the main looper until [done] holds for the view model's state (the repository answers on its own threads). */
    private fun waitFor(viewModel: MySpaceViewModel, done: (MySpaceUiState) -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done(viewModel.state.value)) {
            check(System.currentTimeMillis() < until) { "timed out; state=${viewModel.state.value}" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }
}
