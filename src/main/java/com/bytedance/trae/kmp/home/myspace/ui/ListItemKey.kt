/*
 * Turns a list index into a key by passing items[index] to a key function typed on
 * MySpaceArtifact.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact

private class ListItemKey(
    private val key: (MySpaceArtifact) -> Any,
    private val items: List<MySpaceArtifact>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
