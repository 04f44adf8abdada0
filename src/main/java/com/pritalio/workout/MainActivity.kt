/*
 * Entry activity: on creation it turns on edge-to-edge drawing and fills the window with the
 * WorkoutApp composable from the ui package.
 */
package com.pritalio.workout

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.pritalio.workout.ui.WorkoutApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { WorkoutApp() }
    }
}
