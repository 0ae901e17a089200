/*
 * Stores fourteen values with a ComposableLambdaImpl, and calls lambda7 with them whenever the
 * two-argument invoke runs.
 */
package androidx.compose.runtime.internal

import androidx.compose.runtime.Composer

/**
 * Values arg1 to arg12 are Any?, and arg13 and arg14 are Int.
 */
internal class ComposableLambdaImplExternalSyntheticLambda7(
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
    private val arg11: Any?,
    private val arg12: Any?,
    private val arg13: Int,
    private val arg14: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Calls with 16 arguments: the stored values unchanged, then p1 cast to Composer? and p2 cast
     * to Int, with lambda7's result returned as is.
     */
    override fun invoke(p1: Any?, p2: Any?) = impl.lambda7(arg1, arg2, arg3, arg4, arg5, arg6,
            arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14, p1 as Composer?,
            p2 as Int)
}
