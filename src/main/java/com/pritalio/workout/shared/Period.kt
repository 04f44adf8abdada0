/*
 * Three periods, each encoded by kotlinx serialization under its lowercase name rather than the
 * constant.
 */
package com.pritalio.workout.shared

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Period {
    @SerialName("week") WEEK,
    @SerialName("month") MONTH,
    @SerialName("all") ALL,
}
