/*
 * Serializable record of an exercise with its total, weekly total, best value and set count.
 */
package com.pritalio.workout.shared

import kotlinx.serialization.Serializable

@Serializable
data class ExerciseSummary(
    val exercise: Exercise,
    val total: Long,
    val weekTotal: Long,
    val best: Long,
    val sets: Int,
)
