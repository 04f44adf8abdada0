package com.pritalio.workout.shared

import kotlinx.serialization.Serializable

/** Bir günün toplamı. */
@Serializable
data class DayTotal(
    val date: String,
    val total: Long,    // o günkü toplam
)
