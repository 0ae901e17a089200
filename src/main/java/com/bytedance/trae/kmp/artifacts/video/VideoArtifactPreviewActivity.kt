/*
 * Hosts the video preview for one ArtifactOpenRequest. start writes the request into the intent as
 * JSON, and onCreate decodes it. onCreate then gets the view model through a factory that supplies
 * the request and the repository's prepare function, and puts a Compose screen under the title
 * bar. The screen draws the view model's state and sends player lifecycle callbacks and user
 * actions back to it. Both the title bar and the screen's close callback finish the activity.
 */
package com.bytedance.trae.kmp.artifacts.video

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bytedance.trae.common.activity.TraeCommonAppCompatActivity
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.kmp.artifacts.R
import com.bytedance.trae.kmp.artifacts.artifact.AndroidArtifactRepositoryProvider
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactOpenRequest
import com.bytedance.trae.kmp.ui.theme.TraeDesignTheme
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** Plays a video artifact full screen under a title bar that closes it. */
class VideoArtifactPreviewActivity : TraeCommonAppCompatActivity() {

    private lateinit var previewViewModel: VideoArtifactPreviewViewModel

    override fun getDecorViewBackgroundColor(): Int {
        return getColor(com.bytedance.trae.common_ui.R.color.trae_special_black)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = intent.getStringExtra(EXTRA_OPEN_REQUEST)
            ?.let { encoded -> runCatching { json.decodeFromString<ArtifactOpenRequest>(encoded) }.getOrNull() }
        // A missing or unreadable extra finishes the activity before previewViewModel or the
        // layout is set up.
        if (request == null) {
            finish()
            return
        }
        // The factory runs only when this activity has no retained view model yet. After a
        // configuration change, the existing view model is reused with its original request.
        previewViewModel = ViewModelProvider(this, Factory(request))[VideoArtifactPreviewViewModel::class.java]
        setContentView(R.layout.activity_video_artifact_preview)
        val titleBar = findViewById<TraeTitleBar>(R.id.video_artifact_preview_title_bar)
        titleBar.setLeftAction(TraeTitleBar.Action.CLOSE)
        // A blank display name falls back to the last path segment, so "videos/demo.mp4" gives
        // "demo.mp4".
        titleBar.setTitle(request.displayName?.takeIf { it.isNotBlank() } ?: request.artifactPath.substringAfterLast('/'))
        titleBar.setOnLeftActionClickListener { finish() }
        val content: ComposeView = findViewById(R.id.video_artifact_preview_content)
        content.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        content.setContent {
            TraeDesignTheme {
                // Collection pauses while the lifecycle is below STARTED.
                val state by previewViewModel.state.collectAsStateWithLifecycle()
                VideoArtifactPreviewScreen(
                    state = state,
                    onAttachPlayer = previewViewModel::attachPlayer,
                    onDetachPlayer = previewViewModel::detachPlayer,
                    onPlayerWindowReady = previewViewModel::onPlayerWindowReady,
                    onPlayerCreationFailed = previewViewModel::onPlayerCreationFailed,
                    onAction = previewViewModel::onAction,
                    onClose = ::finish,
                )
            }
        }
    }

    private class Factory(private val request: ArtifactOpenRequest) : ViewModelProvider.Factory {
        /**
         * Whatever class is asked for, this factory builds the preview view model.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            VideoArtifactPreviewViewModel(request, AndroidArtifactRepositoryProvider.repository::prepare) as T
    }

    companion object {
        private const val EXTRA_OPEN_REQUEST = "video_artifact_open_request"
        /**
         * The same instance encodes in start and decodes in onCreate, and unknown keys are skipped
         * when decoding.
         */
        private val json = Json { ignoreUnknownKeys = true }

        fun start(context: Context, request: ArtifactOpenRequest) {
            context.startActivity(
                Intent(context, VideoArtifactPreviewActivity::class.java)
                    .putExtra(EXTRA_OPEN_REQUEST, json.encodeToString(request)),
            )
        }
    }
}
