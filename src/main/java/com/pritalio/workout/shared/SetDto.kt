/*
 * Serializable record pairing an exercise with a Long value, a date string and createdAt.
 */
package com.pritalio.workout.shared

import kotlinx.serialization.Serializable

@Serializable
data class SetDto(val id: Long, val exercise: Exercise, val value: Long, val date: String, val createdAt: Long)
