// Stand-in for the account SDK's token helpers: the current process (its name, whether it is the main one) and
// host matching against a domain list (the domain itself or any subdomain), and the token's hash.
package com.ss.android.token

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object TokenUtils {
    @Volatile
    private var processName: String? = null

    /** The current process's name, looked up once (null without a context). */
    @JvmStatic
    fun getsCurProcessNameLazy(context: Context?): String? = processName ?: context?.let { ctx ->
        (ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.runningAppProcesses
            ?.firstOrNull { it.pid == Process.myPid() }?.processName
            ?.also { processName = it }
    }

    /** Whether this is the app's main process (named after the package). */
    @JvmStatic
    fun isMainProcess(context: Context?): Boolean =
        context != null && getsCurProcessNameLazy(context).let { it == null || it == context.packageName }

    /** Whether [url]'s host is one of [domains] or under one. */
    @JvmStatic
    fun isInDomainList(url: String?, domains: Collection<String>?): Boolean =
        isHostInDomainList(url?.let { android.net.Uri.parse(it).host }, domains)

    @JvmStatic
    fun isHostInDomainList(host: String?, domains: Collection<String>?): Boolean =
        host != null && domains.orEmpty().any { host == it || host.endsWith(".$it") }

    /** SHA-256 of the token in hex; "" for no token. */
    @JvmStatic
    fun generateTokenHash(token: String?): String = if (token.isNullOrEmpty()) "" else
        java.security.MessageDigest.getInstance("SHA-256").digest(token.toByteArray()).joinToString("") { "%02x".format(it) }
}
