/*
 * Adapts StatsViewModel.selectExercise into a plain Exercise callback that can be passed to UI
 * code.
 */
package com.pritalio.workout.ui.stats

import com.pritalio.workout.shared.Exercise

internal class StatsExerciseSelector(private val viewModel: StatsViewModel) : Function1<Exercise, Unit> {
    override fun invoke(exercise: Exercise) {
        viewModel.selectExercise(exercise)
    }
}
