// Stands in for the maker's container kit switches (remote settings): the page-context, lite-page globals and bid fixes are on.
package com.bytedance.ies.bullet.service.base

fun enableFlowPageContextFix(): Boolean = true

fun enableWebcastLitePageGlobalPropsFix(): Boolean = true

val enableLitePageBidOpt: Boolean = true
