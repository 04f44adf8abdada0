/*
 * Passes each SetDto it receives to StatsViewModel.delete, for use as a plain callback.
 */
package com.pritalio.workout.ui.stats

import com.pritalio.workout.shared.SetDto

internal class StatsSetDeleter(private val viewModel: StatsViewModel) : Function1<SetDto, Unit> {
    override fun invoke(set: SetDto) {
        viewModel.delete(set)
    }
}
