/*
 * Turns a grid index into a content type by passing items[index] to an Any-typed function.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact

private class GridItemContentType(
    private val contentType: (Any) -> Any,
    private val items: List<MySpaceArtifact>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
