/*
 * Builds condition trees in two ways: from a Kotlin DSL run inside CreationScope, or from a
 * sample_if value whose shape picks the tree. A string becomes one simple condition and a list of
 * strings becomes an AND of them. A list of string lists becomes an OR of ANDs, and null or an
 * empty list yields a condition that always passes.
 */
package com.bytedance.sdk.account.monitor.condition

internal object ConditionFactory {

    /**
     *   val condition: ICondition = ConditionFactory.create {
     *
     *       val c1 = "meta:is_can_show_tmp_alert".isTruthy()
     *       val c2 = "meta:can_show_app_level_auth_alert".isTruthy()
     *       val c3 = "meta:can_show_user_level_auth_alert_in_dy_main".isFalsy()
     *       val c4 = "meta:is_dy_merge_auth_module_closed".equalsTo("false")
     *
     *       val andCondition = c1 and c2
     *       val orCondition = andCondition or c3
     *
     *       orCondition and c4
     *   }
     */
    fun create(creation: CreationScope.() -> ICondition): ICondition {
        return CreationScope().run(creation)
    }

    @Suppress("UNCHECKED_CAST")
    fun create(sampleIf: Any?): ICondition {
        // Only the first element's type chooses the branch. For example, listOf(listOf("a",
        // "b=1"), listOf("!c")) yields (a and b=1) or (not c). Any other shape throws
        // IllegalArgumentException.
        return when (sampleIf) {
            null -> AlwaysTrueCondition
            is String -> SimpleCondition.parse(sampleIf)
            is List<*> -> {
                if (sampleIf.isEmpty()) {
                    AlwaysTrueCondition
                } else {
                    val first = sampleIf.first()
                    when (first) {
                        is String -> AndCondition.parse(sampleIf as List<String>)
                        is List<*> -> OrCondition.parse(sampleIf as List<List<String>>)
                        else -> throw IllegalArgumentException("Invalid sample_if format")
                    }
                }
            }
            else -> throw IllegalArgumentException("Invalid sample_if format")
        }
    }

    class CreationScope {

        /*************************logic*****************************/
        infix fun ICondition.and(other: ICondition): ICondition =
            if (this is AndCondition) {
                // Appending to the left operand's list flattens chains, so c1 and c2 and c3
                // becomes one AndCondition with three children. An AndCondition on the right stays
                // a single nested child, and or behaves the same way.
                AndCondition(this.conditions + other)
            } else {
                AndCondition(listOf(this, other))
            }

        infix fun ICondition.or(other: ICondition): ICondition =
            if (this is OrCondition) {
                OrCondition(this.conditions + other)
            } else {
                OrCondition(listOf(this, other))
            }

        fun not(condition: ICondition): ICondition = NegatedCondition(condition)

        /******************************atom*******************************/
        fun String.isTruthy(): ICondition = TruthyCondition(this)
        /**
         * isFalsy is the negation of isTruthy, so a missing key counts as falsy.
         */
        fun String.isFalsy(): ICondition = NegatedCondition(TruthyCondition(this))

        fun String.equalsTo(value: String): ICondition = EqualsCondition(this, value)
        fun String.notEqualTo(value: String): ICondition = NotEqualsCondition(this, value)
    }

}
