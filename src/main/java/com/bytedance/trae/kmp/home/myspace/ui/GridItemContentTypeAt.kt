/*
 * Turns an index into a content type by passing items[index] to a function typed on
 * MySpaceArtifact.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact

private class GridItemContentTypeAt(
    private val contentType: (MySpaceArtifact) -> Any,
    private val items: List<MySpaceArtifact>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
