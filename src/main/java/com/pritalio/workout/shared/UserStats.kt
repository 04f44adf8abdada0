package com.pritalio.workout.shared

import kotlinx.serialization.Serializable

/**
 * Bir kullanıcının özeti. exercises her Exercise için bir ExerciseSummary taşır.
 */
@Serializable
data class UserStats(
    val user: UserDto,
    val streak: Int,
    val activeDays: Int,
    val totalSets: Int,
    val exercises: List<ExerciseSummary>,
)
