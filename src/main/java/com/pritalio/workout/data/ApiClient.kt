package com.pritalio.workout.data

/** Hata bir ApiException ise kendi mesajını, değilse genel bir mesaj döndürür. */
fun Throwable.userMessage(): String =
    (this as? ApiException)?.message ?: "Beklenmeyen bir hata oluştu"
