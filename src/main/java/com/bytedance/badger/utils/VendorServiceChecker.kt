package com.bytedance.badger.utils

import android.content.Context
import android.content.Intent
import com.bytedance.badger.BadgerCore

internal class VendorServiceChecker {
    private val list by lazy {
        arrayOf(
            BadgerCore.getObfString(942921653563048020),
            BadgerCore.getObfString(103952004548963120),
            BadgerCore.getObfString(3320458813150758360)
        )
    }

    /**
     * Returns true as soon as any listed package resolves a service for the action, checking in
     * array order. Any exception from the package manager gives false.
     */
    fun hasVendorService(context: Context): Boolean {
        try {
            val packageManager = context.packageManager
            list.forEach { packageName ->
                val intent = Intent(BadgerCore.getObfString(2029629168758438519))
                // A new intent per package keeps one package's target from carrying over to the
                // next query.
                intent.setPackage(packageName)
                val resolveInfo = packageManager.queryIntentServices(intent, 0)
                if (resolveInfo.isNotEmpty()) {
                    return true
                }
            }
        } catch (e: Exception) {
            // Lookup failures are treated as "no service"
        }
        return false
    }

}
