/*
 * Turns a grid index into a key through a key function typed on MySpaceArtifact.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact

private class GridItemKeyAt(
    private val key: (MySpaceArtifact) -> Any,
    private val items: List<MySpaceArtifact>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
