/*
 * Serializable row pairing a user with their total, best value and streak count.
 */
package com.pritalio.workout.shared

import kotlinx.serialization.Serializable

@Serializable
data class LeaderboardEntry(
    val user: UserDto,
    val total: Long,
    val best: Long,
    val streak: Int
)
