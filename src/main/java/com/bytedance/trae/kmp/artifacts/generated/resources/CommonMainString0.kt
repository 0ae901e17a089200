/*
 * Holds the string resources as lazily initialized properties. Each one is filled by calling its
 * matching __res_init_ function on first access and is then kept for as long as the object lives.
 * Every property has its own delegate, so the properties are created independently of one another.
 */
package com.bytedance.trae.kmp.artifacts.generated.resources

import org.jetbrains.compose.resources.StringResource

/**
 * The object is internal, so only code in the same module reads these properties directly. Loading
 * the object creates only the Lazy holders; none of the initializers run until their own property
 * is read.
 */
internal object CommonMainString0 {
  /**
   * The first read runs the initializer under the lazy lock. Every later read returns that same
   * StringResource instance, so repeated reads share one object.
   */
  public val trae_artifact_image_load_failed: StringResource by 
      lazy { __res_init_trae_artifact_image_load_failed() }

  public val trae_artifact_preview_load_failed: StringResource by 
      lazy { __res_init_trae_artifact_preview_load_failed() }

  public val trae_artifact_preview_reload: StringResource by 
      lazy { __res_init_trae_artifact_preview_reload() }

  public val trae_html_artifact_copy_link: StringResource by 
      lazy { __res_init_trae_html_artifact_copy_link() }

  public val trae_html_artifact_device_offline: StringResource by 
      lazy { __res_init_trae_html_artifact_device_offline() }

  public val trae_html_artifact_download_text: StringResource by 
      lazy { __res_init_trae_html_artifact_download_text() }

  public val trae_html_artifact_generate_link: StringResource by 
      lazy { __res_init_trae_html_artifact_generate_link() }

  public val trae_html_artifact_generating_link: StringResource by 
      lazy { __res_init_trae_html_artifact_generating_link() }

  public val trae_html_artifact_link_generate_failed: StringResource by 
      lazy { __res_init_trae_html_artifact_link_generate_failed() }

  /**
   * If an initializer throws, Kotlin's lazy does not cache the failure. The exception reaches the
   * caller, and the next read tries the initializer again.
   */
  public val trae_html_artifact_preview_loading: StringResource by 
      lazy { __res_init_trae_html_artifact_preview_loading() }

  public val trae_html_artifact_restart_service: StringResource by 
      lazy { __res_init_trae_html_artifact_restart_service() }

  public val trae_html_artifact_service_not_running: StringResource by 
      lazy { __res_init_trae_html_artifact_service_not_running() }

  public val trae_html_artifact_service_stopped: StringResource by 
      lazy { __res_init_trae_html_artifact_service_stopped() }

  public val trae_html_artifact_share_copied: StringResource by 
      lazy { __res_init_trae_html_artifact_share_copied() }

  public val trae_html_artifact_share_link_desc: StringResource by 
      lazy { __res_init_trae_html_artifact_share_link_desc() }

  public val trae_html_artifact_share_link_desc_shared: StringResource by 
      lazy { __res_init_trae_html_artifact_share_link_desc_shared() }

  public val trae_html_artifact_share_link_title: StringResource by 
      lazy { __res_init_trae_html_artifact_share_link_title() }

  public val trae_html_artifact_share_text: StringResource by 
      lazy { __res_init_trae_html_artifact_share_text() }

  public val trae_html_artifact_stop_sharing: StringResource by 
      lazy { __res_init_trae_html_artifact_stop_sharing() }

  public val trae_html_artifact_stop_sharing_failed: StringResource by 
      lazy { __res_init_trae_html_artifact_stop_sharing_failed() }

  /**
   * Reading this property never triggers initialization of any other property here, because each
   * delegate is separate.
   */
  public val trae_html_preview_document_title: StringResource by 
      lazy { __res_init_trae_html_preview_document_title() }

  public val trae_html_preview_open_in_browser: StringResource by 
      lazy { __res_init_trae_html_preview_open_in_browser() }

  public val trae_image_preview_error: StringResource by 
      lazy { __res_init_trae_image_preview_error() }

  public val trae_image_preview_generated_by_ai: StringResource by 
      lazy { __res_init_trae_image_preview_generated_by_ai() }

  public val trae_image_preview_loading: StringResource by 
      lazy { __res_init_trae_image_preview_loading() }

  public val trae_image_preview_save_failed: StringResource by 
      lazy { __res_init_trae_image_preview_save_failed() }

  public val trae_image_preview_save_success: StringResource by 
      lazy { __res_init_trae_image_preview_save_success() }

  public val trae_video_artifact_preview_error: StringResource by 
      lazy { __res_init_trae_video_artifact_preview_error() }

  public val trae_video_artifact_preview_loading: StringResource by 
      lazy { __res_init_trae_video_artifact_preview_loading() }

  public val trae_video_artifact_preview_playing: StringResource by 
      lazy { __res_init_trae_video_artifact_preview_playing() }

  /**
   * Each property name repeats the suffix of its __res_init_ function. Renaming one side without
   * the other breaks the delegate call.
   */
  public val trae_video_artifact_preview_speed: StringResource by 
      lazy { __res_init_trae_video_artifact_preview_speed() }
}
