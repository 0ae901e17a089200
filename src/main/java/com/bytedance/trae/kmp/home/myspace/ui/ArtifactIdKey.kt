/*
 * A singleton function that returns the given artifact's id string unchanged.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact

private object ArtifactIdKey : (MySpaceArtifact) -> String {
    override fun invoke(artifact: MySpaceArtifact): String = artifact.id
}
