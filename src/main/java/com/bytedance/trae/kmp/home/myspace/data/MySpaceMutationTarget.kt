/*
 * Enumerates the two mutation targets, Baseline and Search, in that declaration order.
 */
package com.bytedance.trae.kmp.home.myspace.data

enum class MySpaceMutationTarget {
    Baseline,
    Search,
}
