/*
 * Serializable registration payload that carries the username, password and group code as strings.
 */
package com.pritalio.workout.shared

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val username: String,
    val password: String,
    val groupCode: String,
)
