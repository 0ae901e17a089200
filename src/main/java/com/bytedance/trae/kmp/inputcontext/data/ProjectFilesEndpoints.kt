/*
 * Collects the relative paths for local listing and search, explorer discovery, and direct or
 * session tree and search calls, plus the session tree page limit.
 */
package com.bytedance.trae.kmp.inputcontext.data

object ProjectFilesEndpoints {
  const val LOCAL_CHILDREN = "/api/solo_hub/v1/apps/clis/files_folders"
  const val LOCAL_SEARCH = "/api/solo_hub/v1/apps/clis/files_folders/search"
  const val EXPLORER_DISCOVERY = "/api/remote/v1/explorer"
  const val DIRECT_TREE = "/direct/file-tree"
  const val SESSION_TREE = "/file-tree"
  const val DIRECT_SEARCH = "/direct/atfile"
  const val SESSION_SEARCH = "/atfile"
  const val SESSION_TREE_LIMIT = 200
}
