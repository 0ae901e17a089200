/*
 * Exposes each drawable held in CommonMainDrawable0 as a public extension property on
 * Res.drawable, so callers write Res.drawable.<name>. Each getter only forwards to the internal
 * lazy property.
 */
package com.bytedance.trae.kmp.artifacts.generated.resources

import org.jetbrains.compose.resources.DrawableResource

/**
 * There is no backing field, so every read calls the getter. The getter returns the cached
 * instance from CommonMainDrawable0 rather than creating a new one.
 */
public val Res.drawable.trae_artifact_image_load_failed_icon: DrawableResource
  get() = CommonMainDrawable0.trae_artifact_image_load_failed_icon

public val Res.drawable.trae_artifact_preview_error: DrawableResource
  get() = CommonMainDrawable0.trae_artifact_preview_error

public val Res.drawable.trae_html_artifact_share_link_icon: DrawableResource
  get() = CommonMainDrawable0.trae_html_artifact_share_link_icon

public val Res.drawable.trae_html_artifact_share_unlink_icon: DrawableResource
  get() = CommonMainDrawable0.trae_html_artifact_share_unlink_icon

public val Res.drawable.trae_video_preview_error: DrawableResource
  get() = CommonMainDrawable0.trae_video_preview_error

public val Res.drawable.trae_video_preview_pause: DrawableResource
  get() = CommonMainDrawable0.trae_video_preview_pause

public val Res.drawable.trae_video_preview_play: DrawableResource
  get() = CommonMainDrawable0.trae_video_preview_play
