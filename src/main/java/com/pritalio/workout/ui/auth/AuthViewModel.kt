/*
 * Holds login and registration form fields as Compose state and submits them; submit calls
 * register or login depending on mode, saves the response to the session, and exposes loading and
 * error for the UI.
 */
package com.pritalio.workout.ui.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritalio.workout.Graph
import com.pritalio.workout.data.userMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class AuthViewModel : ViewModel() {
    var registering by mutableStateOf(false)

    var username by mutableStateOf("")

    var password by mutableStateOf("")

    var groupCode by mutableStateOf("")

    var loading by mutableStateOf(false)
        private set

    var error by mutableStateOf<String?>(null)
        private set

    /**
     * Registration also needs a non-blank group code; false while loading, which blocks a second
     * submit.
     */
    val canSubmit: Boolean
        get() = !loading && username.isNotBlank() && password.isNotEmpty() &&
            (!registering || groupCode.isNotBlank())

    fun toggleMode() {
        registering = !registering
        // Clears an error left over from the other mode.
        error = null
    }

    fun submit() {
        if (!canSubmit) return
        viewModelScope.launch {
            loading = true
            error = null
            try {
                val response = if (registering) {
                    // Username and group code are trimmed, the password is sent as typed.
                    Graph.api.register(username.trim(), password, groupCode.trim())
                } else {
                    Graph.api.login(username.trim(), password)
                }
                Graph.session.save(response)
            } catch (e: CancellationException) {
                // Rethrown so scope cancellation is not shown as a form error.
                throw e
            } catch (e: Exception) {
                error = e.userMessage()
            } finally {
                // Runs on success, failure and cancellation alike.
                loading = false
            }
        }
    }
}
