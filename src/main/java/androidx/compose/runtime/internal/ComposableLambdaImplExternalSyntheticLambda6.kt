/*
 * Keeps eighteen values and a ComposableLambdaImpl, so that a two-argument invoke can complete the
 * call to lambda6 with a Composer? and an Int.
 */
package androidx.compose.runtime.internal

import androidx.compose.runtime.Composer

/**
 * Sixteen Any? values come first, then two Int values, arg17 and arg18. All are immutable vals.
 */
internal class ComposableLambdaImplExternalSyntheticLambda6(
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
    private val arg13: Any?,
    private val arg14: Any?,
    private val arg15: Any?,
    private val arg16: Any?,
    private val arg17: Int,
    private val arg18: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Forwards 20 arguments in declaration order. The second invoke argument must be a non-null
     * Int, or the cast fails before lambda6 runs.
     */
    override fun invoke(p1: Any?, p2: Any?) = impl.lambda6(arg1, arg2, arg3, arg4, arg5, arg6,
            arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14, arg15,
            arg16, arg17, arg18, p1 as Composer?, p2 as Int)
}
