/*
 * Names which share operation failed, so the failure toast can choose its wording.
 */
package com.bytedance.trae.kmp.artifacts.html

enum class HtmlArtifactShareFailureAction {
    StartSharing,
    StopSharing
}
