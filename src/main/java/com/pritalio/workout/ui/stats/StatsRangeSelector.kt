/*
 * Wraps StatsViewModel.selectRange as an Int callback and forwards each index unchanged.
 */
package com.pritalio.workout.ui.stats

internal class StatsRangeSelector(private val viewModel: StatsViewModel) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        viewModel.selectRange(index)
    }
}
