/*
 * Adapts VivoIdProvider.checkFeature to a three-argument function. It wraps the open ID in
 * DataString and passes the token and elapsed time unchanged.
 */
package com.bytedance.badger.module

import com.bytedance.badger.data.DataString

internal class ReportRequestInvoker(
    private val owner: VivoIdProvider,
) : (Long?, String, Long) -> Boolean {
    override fun invoke(
        token: Long?,
        openId: String,
        elapsedMillis: Long,
    ): Boolean {
        return owner.checkFeature(token, DataString(openId), elapsedMillis)
    }
}
