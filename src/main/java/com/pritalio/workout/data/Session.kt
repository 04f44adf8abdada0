package com.pritalio.workout.data

import com.pritalio.workout.shared.UserDto

/** Çalışan oturum: token + kimlik. Yokken null. */
data class Session(val token: String, val user: UserDto)
