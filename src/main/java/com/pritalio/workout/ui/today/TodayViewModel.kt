/*
 * Loads the signed-in user's stats and the sets logged on the current date through Graph.api into
 * Compose state. refresh toggles loading around the fetch and stores a user-facing message in
 * error on failure. delete and logout run in viewModelScope, and delete reloads through refresh
 * after success.
 */
package com.pritalio.workout.ui.today

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritalio.workout.BuildConfig
import com.pritalio.workout.Graph
import com.pritalio.workout.data.userMessage
import com.pritalio.workout.shared.AppVersion
import com.pritalio.workout.shared.SetDto
import com.pritalio.workout.shared.UserStats
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class TodayViewModel : ViewModel() {
    var stats by mutableStateOf<UserStats?>(null); internal set
    var todaySets by mutableStateOf<List<SetDto>>(emptyList()); internal set
    var newVersion by mutableStateOf<AppVersion?>(null); private set
    var loading by mutableStateOf(false); private set
    var error by mutableStateOf<String?>(null); internal set

    private var versionChecked = false

    fun refresh() {
        viewModelScope.launch {
            loading = true; error = null
            try {
                val uid = Graph.session.user.id
                coroutineScope {
                    // Both requests run concurrently; stats is assigned before the sets result is
                    // awaited, so a failing sets request can leave fresh stats beside older sets.
                    val s = async { Graph.api.stats(uid) }
                    val t = async { Graph.api.sets(uid, date = LocalDate.now(), limit = 200) }
                    stats = s.await()
                    todaySets = t.await()
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope is not shown as an error.
                throw e
            } catch (e: Exception) {
                error = e.userMessage()
            } finally {
                loading = false
            }
            // Only check for a newer app version once per ViewModel.
            if (!versionChecked) {
                // Set before the request, so a failed or slow lookup is not repeated by later
                // refreshes.
                versionChecked = true
                val latest = Graph.api.latestAppVersion()
                // Kept only when the server's code exceeds the installed build, e.g. 12 over 11;
                // otherwise null.
                newVersion = latest?.takeIf { it.versionCode > BuildConfig.VERSION_CODE }
            }
        }
    }

    fun delete(set: SetDto) {
        viewModelScope.launch {
            try {
                Graph.api.deleteSet(set.id)
                // refresh launches its own coroutine, so this returns without waiting for the
                // reload.
                refresh()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = e.userMessage()
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            try {
                Graph.api.logout()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The local session is cleared even if the server call fails.
            }
            Graph.session.clear()
        }
    }
}
