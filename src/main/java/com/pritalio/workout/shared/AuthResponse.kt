/*
 * Serializable login or registration reply carrying the bearer token and its user.
 */
package com.pritalio.workout.shared

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val token: String,
    val user: UserDto,
)
