/*
 * Holds the stats screen's state as Compose-observed properties that only this view model writes.
 * refresh loads stats and the 30 most recent sets in parallel, fills in a default exercise if none
 * is chosen, and then loads history. Changing the exercise or range reloads only history, and
 * deleting a set runs refresh again. Failures become a user message in error, while cancellation
 * is rethrown.
 */
package com.pritalio.workout.ui.stats

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pritalio.workout.Graph
import com.pritalio.workout.data.userMessage
import com.pritalio.workout.shared.Exercise
import com.pritalio.workout.shared.HistoryResponse
import com.pritalio.workout.shared.SetDto
import com.pritalio.workout.shared.UserStats

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class StatsViewModel(private val userId: Long) : ViewModel() {
    var stats by mutableStateOf<UserStats?>(null)
        private set
    var recent by mutableStateOf<List<SetDto>>(emptyList())
        private set
    var history by mutableStateOf<HistoryResponse?>(null)
        private set
    var exercise by mutableStateOf<Exercise?>(null)
        private set
    var rangeIndex by mutableStateOf(0)
        private set
    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    /**
     * Holds the latest history load so it can be cancelled first; otherwise an older, slower
     * response could overwrite history for a newer selection.
     */
    private var historyJob: Job? = null

    fun refresh() {
        viewModelScope.launch {
            loading = true
            error = null
            try {
                // If either request fails, the other is cancelled and the exception reaches the
                // catch below.
                coroutineScope {
                    val statsRequest = async { Graph.api.stats(userId) }
                    val recentRequest = async { Graph.api.sets(userId, limit = 30) }
                    val loadedStats = statsRequest.await()
                    stats = loadedStats
                    recent = recentRequest.await()
                    // Keeps the user's choice across refreshes. For example, exercises with 5 and
                    // 12 sets pick the 12 one, and an empty list or all zeros gives PUSHUP.
                    if (exercise == null) {
                        // Default to the exercise with the most logged sets.
                        exercise = loadedStats.exercises.maxByOrNull { it.sets }
                            ?.takeIf { it.sets > 0 }?.exercise ?: Exercise.PUSHUP
                    }
                }
                // Runs after the scope so the default exercise is already set. It starts its own
                // job, so loading turns false before history arrives.
                loadHistory()
            } catch (e: CancellationException) {
                // Rethrown so cancellation stops the coroutine instead of showing as an error.
                throw e
            } catch (e: Exception) {
                error = e.userMessage()
            } finally {
                loading = false
            }
        }
    }

    fun selectExercise(value: Exercise) {
        exercise = value
        loadHistory()
    }

    fun selectRange(index: Int) {
        rangeIndex = index
        loadHistory()
    }

    fun delete(set: SetDto) {
        viewModelScope.launch {
            try {
                Graph.api.deleteSet(set.id)
                refresh()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = e.userMessage()
            }
        }
    }

    private fun loadHistory() {
        // Captured before launching so this request keeps its exercise even if the selection
        // changes later.
        val selected = exercise ?: return
        historyJob?.cancel()
        historyJob = viewModelScope.launch {
            try {
                history = Graph.api.history(userId, selected, Ranges[rangeIndex])
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = e.userMessage()
            }
        }
    }
}
