/*
 * Keeps the signed-in user's token, id and username in private SharedPreferences and mirrors them
 * in a StateFlow that observers collect. save and clear write the preferences first and then
 * update the flow, so readers of token see the change at once.
 */
package com.pritalio.workout.data

import android.content.Context
import android.content.SharedPreferences
import com.pritalio.workout.shared.AuthResponse
import com.pritalio.workout.shared.UserDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Bearer oturumunu SharedPreferences'ta kalıcı tutar ve durumu StateFlow ile yayar.
 */
class SessionStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    /**
     * Runs load during construction, so prefs must be declared above this line or it would still
     * be uninitialized.
     */
    private val state = MutableStateFlow(load())
    val session: StateFlow<Session?> = state.asStateFlow()

    val token: String? get() = state.value?.token
    /**
     * Throws IllegalStateException when no one is signed in, so call it only while session is
     * non-null.
     */
    val user: UserDto get() = checkNotNull(state.value) { "Oturum yok" }.user

    fun save(auth: AuthResponse) {
        prefs.edit()
            .putString(KEY_TOKEN, auth.token)
            .putLong(KEY_USER_ID, auth.user.id)
            .putString(KEY_USERNAME, auth.user.username)
            .apply()
        // apply writes to disk asynchronously, but the flow is updated right away in the same
        // call.
        state.value = Session(auth.token, auth.user)
    }

    fun clear() {
        prefs.edit().clear().apply()
        state.value = null
    }

    private fun load(): Session? {
        val token = prefs.getString(KEY_TOKEN, null) ?: return null
        val username = prefs.getString(KEY_USERNAME, null) ?: return null
        // Only token and username are required; a missing id falls back to 0.
        return Session(token, UserDto(prefs.getLong(KEY_USER_ID, 0), username))
    }

    private companion object {
        const val KEY_TOKEN: String = "token"
        const val KEY_USER_ID: String = "user_id"
        const val KEY_USERNAME: String = "username"
    }
}
