/*
 * Holds one DrawableResource handle for each drawable in the common source set. Each handle is
 * built on demand by its matching __res_init_ function and then reused for the life of the
 * process. Callers reach these handles through the Res.drawable extension getters, which read the
 * properties here directly. Because the object is internal, its members stay inside this module
 * even though they are declared public. The entries share no state, so reading one never builds
 * another, and no call order is required.
 */
package com.bytedance.trae.kmp.ui.generated.resources

import org.jetbrains.compose.resources.DrawableResource

/**
 * As a Kotlin object, this is created on the first use of any member, but that alone builds none
 * of the handles. Each property waits for its own first read.
 */
internal object CommonMainDrawable0 {
  /**
   * The default lazy mode is synchronized. If two threads read this for the first time together,
   * the init function runs once and both get the same instance. If the init function throws,
   * nothing is cached and the next read calls it again.
   */
  public val trae_cmp_automation_chin_chevron_down: DrawableResource by
      lazy { __res_init_trae_cmp_automation_chin_chevron_down() }

  public val trae_cmp_automation_repository_branch: DrawableResource by
      lazy { __res_init_trae_cmp_automation_repository_branch() }

  public val trae_cmp_automation_repository_github: DrawableResource by
      lazy { __res_init_trae_cmp_automation_repository_github() }

  public val trae_cmp_automation_tag_doc: DrawableResource by
      lazy { __res_init_trae_cmp_automation_tag_doc() }

  public val trae_cmp_automation_tag_plugin: DrawableResource by
      lazy { __res_init_trae_cmp_automation_tag_plugin() }

  public val trae_cmp_automation_tag_skill: DrawableResource by
      lazy { __res_init_trae_cmp_automation_tag_skill() }

  public val trae_cmp_checkmark: DrawableResource by lazy { __res_init_trae_cmp_checkmark() }

  public val trae_cmp_ic_attachment_close: DrawableResource by
      lazy { __res_init_trae_cmp_ic_attachment_close() }

  public val trae_cmp_ic_attachment_loading: DrawableResource by
      lazy { __res_init_trae_cmp_ic_attachment_loading() }

  public val trae_cmp_ic_attachment_retry: DrawableResource by
      lazy { __res_init_trae_cmp_ic_attachment_retry() }

  public val trae_cmp_ic_attachment_warning: DrawableResource by
      lazy { __res_init_trae_cmp_ic_attachment_warning() }

  public val trae_cmp_lark_contact_group_fallback: DrawableResource by
      lazy { __res_init_trae_cmp_lark_contact_group_fallback() }

  public val trae_cmp_lark_contact_person_fallback: DrawableResource by
      lazy { __res_init_trae_cmp_lark_contact_person_fallback() }

  public val trae_cmp_native_automation_add: DrawableResource by
      lazy { __res_init_trae_cmp_native_automation_add() }

  public val trae_cmp_native_automation_cloud: DrawableResource by
      lazy { __res_init_trae_cmp_native_automation_cloud() }

  public val trae_cmp_native_automation_create_chat: DrawableResource by
      lazy { __res_init_trae_cmp_native_automation_create_chat() }

  public val trae_cmp_native_automation_create_manual: DrawableResource by
      lazy { __res_init_trae_cmp_native_automation_create_manual() }

  public val trae_cmp_native_automation_create_template: DrawableResource by
      lazy { __res_init_trae_cmp_native_automation_create_template() }

  public val trae_cmp_native_automation_delete: DrawableResource by
      lazy { __res_init_trae_cmp_native_automation_delete() }

  public val trae_cmp_native_automation_edit: DrawableResource by
      lazy { __res_init_trae_cmp_native_automation_edit() }

  public val trae_cmp_native_automation_run: DrawableResource by
      lazy { __res_init_trae_cmp_native_automation_run() }

  public val trae_cmp_native_back: DrawableResource by lazy { __res_init_trae_cmp_native_back() }

  public val trae_cmp_native_close: DrawableResource by lazy { __res_init_trae_cmp_native_close() }

  public val trae_cmp_native_download: DrawableResource by
      lazy { __res_init_trae_cmp_native_download() }

  public val trae_cmp_native_grid_view: DrawableResource by
      lazy { __res_init_trae_cmp_native_grid_view() }

  public val trae_cmp_native_list_view: DrawableResource by
      lazy { __res_init_trae_cmp_native_list_view() }

  public val trae_cmp_native_reload: DrawableResource by lazy { __res_init_trae_cmp_native_reload()
      }

  public val trae_cmp_native_search: DrawableResource by lazy { __res_init_trae_cmp_native_search()
      }

  public val trae_cmp_native_share: DrawableResource by lazy { __res_init_trae_cmp_native_share() }

  public val trae_cmp_native_view_mode: DrawableResource by
      lazy { __res_init_trae_cmp_native_view_mode() }

  /**
   * Names here run in ascending order and match, one for one and in the same order, the
   * Res.drawable getters in Drawable0_commonMainKt. An entry added here cannot be reached through
   * Res.drawable until a matching getter is added there.
   */
  public val trae_common_video_play: DrawableResource by lazy { __res_init_trae_common_video_play()
      }
}
