/*
 * Reports a move between two nodes, along with their contents and a count.
 */
package com.valreria.business.markdown.api.view.text

interface JumpListener {
    fun onJump(
        preNode: String,
        currNode: String,
        preContent: String,
        currContent: String,
        count: Int
    )
}
