// Stands in for the maker's container kit router helper: a query parameter, or null where the uri has none or can't be read.
package com.bytedance.ies.bullet.service.router

import android.net.Uri

fun Uri.getQueryParameterSafely(key: String): String? =
    try { if (isHierarchical) getQueryParameter(key) else null } catch (e: UnsupportedOperationException) { null }
