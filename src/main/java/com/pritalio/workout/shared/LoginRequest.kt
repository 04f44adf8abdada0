/*
 * Serializable login payload holding a username and password as plain strings.
 */
package com.pritalio.workout.shared

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val username: String,
    val password: String
)
