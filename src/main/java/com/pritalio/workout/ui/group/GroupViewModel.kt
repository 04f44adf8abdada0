/*
 * Holds the group leaderboard screen's state as Compose-observable values and loads the ranked
 * entries from Graph.api. Each selector stores its new value, then calls refresh. refresh cancels
 * any running load before starting another, so only the newest request writes entries, loading and
 * error.
 */
package com.pritalio.workout.ui.group

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritalio.workout.Graph
import com.pritalio.workout.data.userMessage
import com.pritalio.workout.shared.Exercise
import com.pritalio.workout.shared.LeaderboardEntry
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Group screen state: chosen exercise, period and ranked list. */
class GroupViewModel : ViewModel() {

    var exercise by mutableStateOf(Exercise.PUSHUP)
        private set
    var periodIndex by mutableStateOf(0)   // index into Periods
        private set

    /**
     * Stays null until the first successful load; a failed load sets error but keeps the previous
     * list.
     */
    var entries by mutableStateOf<List<LeaderboardEntry>?>(null)
        private set
    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    private var job: Job? = null

    fun selectExercise(value: Exercise) {
        exercise = value
        refresh()
    }

    fun selectPeriod(index: Int) {
        periodIndex = index
        refresh()
    }

    fun refresh() {
        // Cancelling first stops an older, slower request from overwriting the result for the
        // newer selection.
        job?.cancel()
        job = viewModelScope.launch {
            loading = true
            error = null
            try {
                val period = Periods[periodIndex].first
                entries = Graph.api.leaderboard(exercise, period)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = e.userMessage()
            } finally {
                loading = false
            }
        }
    }
}
