/*
 * Writes raw values into the "session" SharedPreferences file and reads them back through a fresh
 * SessionStore. It checks that a session loads only once both a token and a username are stored,
 * and that user_id is optional.
 */
package com.pritalio.workout.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.pritalio.workout.shared.UserDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Edits are committed to the same file and never cleared, so each call adds to what the
     * earlier ones stored. Longs go through putLong; every other value is cast to String.
     */
    private fun stored(vararg values: Pair<String, Any>): Session? {
        val edit = context.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
        values.forEach { (k, v) -> if (v is Long) edit.putLong(k, v) else edit.putString(k, v as String) }
        edit.commit()
        return SessionStore(context).session.value
    }

    @Test fun loadsOnlyATokenWithAUsername() {
        assertNull(stored())
        assertNull(stored("token" to "t"))
        // With no user_id stored, the user's id comes out as 0.
        assertEquals(Session("t", UserDto(0, "ayse")), stored("username" to "ayse"))
        assertEquals(Session("t", UserDto(9, "ayse")), stored("user_id" to 9L))
    }
}
