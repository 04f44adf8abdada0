/*
 * Serializable request body that pairs one exercise and date string with several long values.
 */
package com.pritalio.workout.shared

import kotlinx.serialization.Serializable

@Serializable
data class NewSetsRequest(
    val exercise: Exercise,
    val date: String,
    val values: List<Long>,
)
