/*
 * Binds fifteen values and a ComposableLambdaImpl into a two-argument function that calls lambda4.
 */
package androidx.compose.runtime.internal

import androidx.compose.runtime.Composer

/**
 * There are thirteen Any? values, arg1 to arg13, then the Int values arg14 and arg15.
 */
internal class ComposableLambdaImplExternalSyntheticLambda4(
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
    private val arg14: Int,
    private val arg15: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Passes 17 arguments positionally: the fifteen stored values, then p1 as Composer? and p2 as
     * Int. Either cast throws when its argument has the wrong type.
     */
    override fun invoke(p1: Any?, p2: Any?) = impl.lambda4(arg1, arg2, arg3, arg4, arg5, arg6,
            arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14, arg15,
            p1 as Composer?, p2 as Int)
}
