package com.bytedance.trae.kmp.artifacts.generated.resources

import com.bytedance.trae.kmp.artifacts.R
import org.jetbrains.compose.resources.DrawableResource

/**
 * On Android, each resource wraps the matching R.drawable integer id. A drawable renamed or
 * removed from the Android resources therefore breaks compilation here instead of failing at
 * runtime.
 */
public fun __res_init_trae_artifact_image_load_failed_icon(): DrawableResource =
  DrawableResource(R.drawable.trae_artifact_image_load_failed_icon)

public fun __res_init_trae_artifact_preview_error(): DrawableResource =
  DrawableResource(R.drawable.trae_artifact_preview_error)

public fun __res_init_trae_html_artifact_share_link_icon(): DrawableResource =
  DrawableResource(R.drawable.trae_html_artifact_share_link_icon)

public fun __res_init_trae_html_artifact_share_unlink_icon(): DrawableResource =
  DrawableResource(R.drawable.trae_html_artifact_share_unlink_icon)

public fun __res_init_trae_video_preview_error(): DrawableResource =
  DrawableResource(R.drawable.trae_video_preview_error)

public fun __res_init_trae_video_preview_pause(): DrawableResource =
  DrawableResource(R.drawable.trae_video_preview_pause)

public fun __res_init_trae_video_preview_play(): DrawableResource =
  DrawableResource(R.drawable.trae_video_preview_play)
