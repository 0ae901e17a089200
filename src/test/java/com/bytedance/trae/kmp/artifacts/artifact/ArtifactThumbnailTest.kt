/*
 * Exercises My Space thumbnails end to end against a local backend, and tests the disk cache's
 * locking on its own. The first test hosts a composition in which each listed artifact retains an
 * image lease while its cell is shown and releases it on dispose. It then polls the semantics tree
 * until the loaded image and the failure text both appear. The second test parks a commit inside
 * the cache's file listing on a single thread, then queues a lease release on that same thread, to
 * show the commit still completes. Frames come from a paused Choreographer, so the main looper has
 * to be advanced by hand.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import com.bytedance.kmp.image.options.ImageScaleType
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.backend.MySpaceRoutes.Artifact
import com.bytedance.trae.kmp.artifacts.html.frameComposeOnThisTestsChoreographer
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceViewModel
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.kmp.ui.theme.TraeDesignTheme
import com.bytedance.trae.signInWith
import com.bytedance.trae.startConsented
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * My Space's thumbnails: the view model prepares each artifact's image on the local backend and
 * ArtifactImage draws the state, as MySpaceContent's thumbnail cell wires them.
 */
@RunWith(RobolectricTestRunner::class)
class ArtifactThumbnailTest {
    /**
     * A backend per test instance, shut down in tearDown.
     */
    private val backend = LocalBackend().start()

    @Before
    fun setUp() {
        startConsented()
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
        // Frames are paused and come every 16 ms of looper time. The Compose dispatcher is then
        // pointed at this test's Choreographer, so recompositions after the first frame are not
        // stranded.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        frameComposeOnThisTestsChoreographer()
        signInWith(backend)
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun myspaceThumbnailsLoadAndAMissingImageShowsItsFailure() {
        // An 8x6 solid blue PNG gives the first artifact real image bytes to decode.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val chart = Artifact("a1", "chart.png", "image", mtime = 2_000, sessionId = "s1")
        // the second one's file is gone from the sandbox
        listOf(chart, Artifact("a2", "gone.png", "image", mtime = 1_000, sessionId = "s1")).forEach(backend.mySpace::add)
        // Only a1's file is served. a2 is listed but has no file, which drives the failure path.
        backend.artifacts.addRemoteFile("s1", chart.path, png)
        // Built as CmpMySpaceFragment's factory builds it.
        val viewModel = MySpaceViewModel(
            AndroidKmpHttpClientFactory.get(),
            artifactPreparer = AndroidArtifactRepositoryProvider.repository,
        )
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            TraeDesignTheme {
                val state by viewModel.state.collectAsState()
                val images by viewModel.artifactImageStates.collectAsState()
                Row {
                    state.artifacts.forEach { artifact ->
                        val request = viewModel.thumbnailRequest(artifact)
                        // Keyed by artifact id and request. If either changes, Compose disposes
                        // the old effect, which releases the old lease, and then retains a lease
                        // for the new request.
                        DisposableEffect(artifact.id, request) {
                            viewModel.retainArtifactImage(artifact.id, request)
                            onDispose { viewModel.releaseArtifactImage(artifact.id, request) }
                        }
                        // Until the view model holds a state for this id, the cell shows Loading.
                        // The strings passed as tag and failureDescription are what await later
                        // finds among the content descriptions.
                        ArtifactImage(
                            state = images[artifact.id] ?: ArtifactImageUiState.Loading,
                            modifier = Modifier.size(40.dp),
                            tag = artifact.displayName,
                            imageScaleType = ImageScaleType.CENTER_CROP,
                            decodeSize = ArtifactImageDecodeSize(4, 3),
                            failureDescription = "failed ${artifact.displayName}",
                            onLoadFailed = { viewModel.onArtifactImageLoadFailed(artifact.id, request) },
                        )
                    }
                }
            }
        }

        // the image is downloaded, cached and drawn; the missing one shows the failure
        await(activity) { "chart.png" in it && "failed gone.png" in it }
        // After the failure callback, a2 is expected to settle on Failed, while a1 is expected to
        // reach Ready.
        assertEquals(ArtifactImageUiState.Failed, viewModel.artifactImageStates.value["a2"])
        assertTrue(viewModel.artifactImageStates.value["a1"] is ArtifactImageUiState.Ready)
    }

    @Test
    fun aLeaseReleasedOnTheThreadTheBusyCacheResumesOnDoesNotDeadlock() = runBlocking {
        // A single thread, so the release below can run there only when the commit's coroutine
        // suspends.
        val thread = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        val entered = CompletableDeferred<Unit>()
        // Null during the first lookup so that list() returns at once; it is set afterwards so
        // that the commit's listing blocks.
        var listing: CompletableDeferred<Unit>? = null
        val cache = ArtifactDiskCache(object : ArtifactCacheFileSystem {
            override suspend fun list(): List<ArtifactCacheFile> {
                // Signals that the listing was entered, then suspends until the test completes the
                // listing, which keeps the cache busy inside list().
                listing?.let { entered.complete(Unit); it.await() }
                return listOf(ArtifactCacheFile("a.png", 1L))
            }
            override suspend fun delete(reference: String) = true
        })
        // A hit hands out a lease on a.png, which is released later while the commit is in
        // progress.
        val lease = (cache.lookup("a.png", null) as ArtifactDiskCache.Lookup.Hit).lease
        listing = CompletableDeferred()
        // the cache holds its lock while listing files on the single thread, and a preview lets go there
        try {
            val committing = CoroutineScope(thread).launch { cache.commit("b.png", null) }
            // Waits until the commit is parked inside list() before queuing the release.
            withTimeout(10_000) { entered.await() }
            // The release is queued on the thread the commit will resume on. If it blocked there
            // waiting for the cache's lock, the commit could never resume and the join below would
            // time out.
            CoroutineScope(thread).launch { lease.release() }
            listing!!.complete(Unit)
            // The timeouts turn a deadlock into a test failure instead of a hung run.
            withTimeout(10_000) { committing.join() }
        } finally {
            // Closing the dispatcher shuts down its executor, so its thread does not outlive the
            // test.
            thread.close()
        }
    }

    /**
     * Polls for up to 30 s. Each round advances the main looper by 20 ms so paused frames and
     * posted work run, then sleeps 20 ms of real time so background loading can progress. On
     * timeout, the check message lists the descriptions that were shown.
     */
    private fun await(activity: ComponentActivity, done: (List<String>) -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done(descriptions(activity.window.decorView))) {
            check(System.currentTimeMillis() < deadline) { "shown: ${descriptions(activity.window.decorView)}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Walks the view tree and, at each Compose root, reads content descriptions from the unmerged
     * semantics tree, so each cell's description is found on its own node instead of being merged
     * into a parent's.
     */
    private fun descriptions(view: View): List<String> = when (view) {
        is RootForTest -> nodes(view.semanticsOwner.unmergedRootSemanticsNode)
            .flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { descriptions(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first, with each node listed before its children.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::nodes)
}
