package com.pritalio.workout.data

/** Kullanıcıya gösterilecek mesajı taşıyan hata. */
class ApiException(message: String) : Exception(message)
