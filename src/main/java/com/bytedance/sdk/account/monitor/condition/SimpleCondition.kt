/*
 * Parses one rule string into a leaf condition. A leading "!" negates it, the first "=" splits the
 * key from the value, and "!=" selects a not-equal test.
 */
package com.bytedance.sdk.account.monitor.condition

sealed class SimpleCondition : BaseCondition() {

    companion object {
        private const val EQUAL_OPERATOR = "="
        private const val NEGATION_PREFIX = "!"


        /**
         * "="   -> 相等,
         * "!="  -> 不等,
         * "!" 前缀 -> 取反,
         * 无运算符 -> 真值判断
         */
        fun parse(expression: String): ICondition {
            val baseCondition: SimpleCondition
            val negate = expression.startsWith(NEGATION_PREFIX)
            val exprKey = if (negate) expression.substring(1) else expression
            // Only the first "=" splits, so "a=b=c" compares key a with value "b=c". A leading
            // "!=" is read as negation followed by "=", so "!=x" becomes not(EqualsCondition("",
            // "x")).
            val equalSignIndex = exprKey.indexOf(EQUAL_OPERATOR)
            var keyEndIndex = equalSignIndex
            var isNotEqual = false
            // Trace of "!a!=b": negate is true and exprKey is "a!=b". The "=" is at index 2 with
            // "!" before it, so keyEndIndex becomes 1 and the result is
            // not(NotEqualsCondition("a", "b")).
            if (equalSignIndex >= 1 && exprKey[equalSignIndex - 1] == '!') {
                isNotEqual = true
                keyEndIndex--
            }

            if (keyEndIndex < 0) {
                baseCondition = TruthyCondition(exprKey)
            } else {
                val key = exprKey.substring(0, keyEndIndex)
                val value = exprKey.substring(equalSignIndex + 1)
                baseCondition = if (isNotEqual) {
                    NotEqualsCondition(key, value)
                } else {
                    EqualsCondition(key, value)
                }
            }
            return if (negate) {
                NegatedCondition(baseCondition)
            } else {
                baseCondition
            }
        }
    }
}
