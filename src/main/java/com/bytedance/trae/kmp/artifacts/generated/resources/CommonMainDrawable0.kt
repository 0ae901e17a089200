/*
 * Holds the drawable resources as lazily initialized properties. Each DrawableResource is built by
 * its __res_init_ function only on first read and then reused, and the public Res.drawable
 * extension getters read from here.
 */
package com.bytedance.trae.kmp.artifacts.generated.resources

import org.jetbrains.compose.resources.DrawableResource

internal object CommonMainDrawable0 {
  /**
   * Kotlin's default lazy is synchronized, so even concurrent first reads run the initializer only
   * once.
   */
  public val trae_artifact_image_load_failed_icon: DrawableResource by 
      lazy { __res_init_trae_artifact_image_load_failed_icon() }

  public val trae_artifact_preview_error: DrawableResource by 
      lazy { __res_init_trae_artifact_preview_error() }

  public val trae_html_artifact_share_link_icon: DrawableResource by 
      lazy { __res_init_trae_html_artifact_share_link_icon() }

  public val trae_html_artifact_share_unlink_icon: DrawableResource by 
      lazy { __res_init_trae_html_artifact_share_unlink_icon() }

  public val trae_video_preview_error: DrawableResource by 
      lazy { __res_init_trae_video_preview_error() }

  public val trae_video_preview_pause: DrawableResource by 
      lazy { __res_init_trae_video_preview_pause() }

  public val trae_video_preview_play: DrawableResource by 
      lazy { __res_init_trae_video_preview_play() }
}
