package com.pritalio.workout.shared

import kotlinx.serialization.json.Json

/** İstemci ve backend'in ortak JSON ayarı; bilinmeyen alanlar yok sayılır. */
val apiJson: Json = Json { ignoreUnknownKeys = true }
