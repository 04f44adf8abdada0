/*
 * Serializable response pairing one exercise with its list of per-day totals.
 */
package com.pritalio.workout.shared

import kotlinx.serialization.Serializable

@Serializable
data class HistoryResponse(
    val exercise: Exercise,
    val days: List<DayTotal>,
)
