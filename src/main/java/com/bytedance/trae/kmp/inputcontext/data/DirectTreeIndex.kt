/*
 * Holds direct tree entries grouped by parent path and answers one parent lookup as a successful
 * project files result.
 */
package com.bytedance.trae.kmp.inputcontext.data

internal data class DirectTreeIndex(
  val entriesByParent: Map<String, List<ProjectFileAssetDto>>,
) {
  /**
   * The parent is normalized before lookup; an unknown parent gives an empty list, not a failure.
   */
  fun project(parent: String?): ProjectFilesTransportResult.Success =
    ProjectFilesTransportResult.Success(ProjectFilesResponseDto(entriesByParent[parent.normalizedParentRequest()].orEmpty()))
}
