/*
 * Stores a ComposableLambdaImpl with eleven fixed values, and forwards each two-argument invoke to
 * lambda13.
 */
package androidx.compose.runtime.internal

import androidx.compose.runtime.Composer

/**
 * Only the last stored value, arg11, is an Int. The ten before it are Any?.
 */
internal class ComposableLambdaImplExternalSyntheticLambda13(
    private val impl: ComposableLambdaImpl,
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val arg4: Any?,
    private val arg5: Any?,
    private val arg6: Any?,
    private val arg7: Any?,
    private val arg8: Any?,
    private val arg9: Any?,
    private val arg10: Any?,
    private val arg11: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Sends 13 arguments in order: arg1 to arg11, then p1 cast to Composer? and p2 cast to Int. A
     * null p1 passes the cast.
     */
    override fun invoke(p1: Any?, p2: Any?) = impl.lambda13(arg1, arg2, arg3, arg4, arg5, arg6,
            arg7, arg8, arg9, arg10, arg11, p1 as Composer?, p2 as Int)
}
