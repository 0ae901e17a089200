/*
 * Three flags, all defaulting to false, hold check progress and the authorization result.
 */
package com.bytedance.trae.kmp.home.myspace.data

data class MySpaceConnectorAuthSnapshot(
    val hasChecked: Boolean = false,
    val isChecking: Boolean = false,
    val isAuthorized: Boolean = false,
)
