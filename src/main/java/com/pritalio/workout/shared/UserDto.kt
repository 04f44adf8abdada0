/*
 * Serializable pair of a numeric id and a username.
 */
package com.pritalio.workout.shared

import kotlinx.serialization.Serializable

@Serializable
data class UserDto(val id: Long, val username: String)
