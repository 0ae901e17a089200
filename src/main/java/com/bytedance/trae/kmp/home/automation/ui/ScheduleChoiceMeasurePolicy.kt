/*
 * Measures its one child and places it centred in a square. The square is at least 36 dp or the
 * larger minimum constraint, grows to fit the child plus 14 dp, and is then capped by the smaller
 * maximum, so the cap wins over the minimum.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

private object ScheduleChoiceMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val minimumSide = max(36.dp.roundToPx(), max(constraints.minWidth, constraints.minHeight))
        val measurementSide = min(constraints.maxWidth, constraints.maxHeight)
        // single() throws unless there is exactly one child, and zeroed minimums let the child
        // report its own size.
        val placeable = measurables.single().measure(constraints.copy(minWidth = 0, minHeight = 0))
        val foregroundPadding = 14.dp.roundToPx()
        // At density 1, a 30×20 px child gives max(36, 44, 34) = 44 px.
        val side = max(
            minimumSide,
            max(placeable.width + foregroundPadding, placeable.height + foregroundPadding),
        ).coerceAtMost(measurementSide)
        return layout(side, side) {
            // Integer halving puts any odd leftover pixel after the child.
            placeable.placeRelative((side - placeable.width) / 2, (side - placeable.height) / 2)
        }
    }
}
