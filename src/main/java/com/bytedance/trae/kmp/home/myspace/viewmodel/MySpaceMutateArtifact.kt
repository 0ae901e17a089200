/*
 * Pins or unpins an artifact through the repository, records the outcome with the tracker, then
 * sends exactly one effect that matches the action and its result.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

import com.bytedance.trae.kmp.home.myspace.data.MySpaceMutationTarget
import com.bytedance.trae.kmp.home.myspace.tracking.MySpaceLibraryResultAction
import com.bytedance.trae.kmp.home.myspace.tracking.MySpaceResultStatus

internal suspend fun MySpaceViewModel.mutateArtifact(
  pin: Boolean,
  artifactId: String,
  target: MySpaceMutationTarget,
) {
  // A false result from the repository counts as failure and produces the mutation_failed error
  // code.
  val updated = if (pin) repository.pin(artifactId, target) else repository.unpin(artifactId, target)
  tracker.trackLibraryResult(
    action = if (pin) MySpaceLibraryResultAction.Pin else MySpaceLibraryResultAction.Unpin,
    resultStatus = if (updated) MySpaceResultStatus.Success else MySpaceResultStatus.Fail,
    tab = selectedTab.value,
    viewMode = state.value.viewMode,
    artifact = artifactById(artifactId),
    errorCode = if (updated) null else "mutation_failed",
  )
  effectsChannel.send(
    when {
      // Pin success is checked first, so a bare pin match means pin failed and a bare updated
      // match means unpin succeeded.
      pin && updated -> MySpaceEffect.PinSucceeded
      pin -> MySpaceEffect.PinFailed
      updated -> MySpaceEffect.UnpinSucceeded
      else -> MySpaceEffect.UnpinFailed
    },
  )
}
