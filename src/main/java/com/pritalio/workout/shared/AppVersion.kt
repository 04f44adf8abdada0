/*
 * Serializable pair of a numeric version code and its display name for update checks.
 */
package com.pritalio.workout.shared

import kotlinx.serialization.Serializable

@Serializable
data class AppVersion(
    val versionCode: Int,
    val versionName: String,
)
