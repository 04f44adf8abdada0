package com.pritalio.workout.shared

import kotlinx.serialization.Serializable

/** Hata gövdesi. */
@Serializable
data class ErrorResponse(val error: String)
