package com.pritalio.workout

import android.app.Application

/** Tek seferlik başlangıç: bağımlılık grafiğini kur. */
class WorkoutApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity, so Graph is ready for screens.
        Graph.init(this)
    }
}
