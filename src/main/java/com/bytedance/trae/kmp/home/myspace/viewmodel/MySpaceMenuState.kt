/*
 * Holds the artifact a menu refers to and the coordinates of its anchor point.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

data class MySpaceMenuState(
    val artifactId: String,
    val anchorX: Float,
    val anchorY: Float,
)
