// Stands in for the maker's container kit switches (remote settings): the page-context fix is on.
package com.bytedance.ies.bullet.service.base

fun enableFlowPageContextFix(): Boolean = true
