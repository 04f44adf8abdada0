/*
 * Tests ApiClient against Ktor's MockEngine, so no network is used. Each client built by the
 * helper answers every request with one fixed status and body, and records the requested URL in
 * urls. failure runs a call and turns whatever it throws into the text userMessage gives, or null
 * when the call succeeds. Logout goes through Graph and TodayViewModel instead and is polled until
 * the saved token is gone.
 */
package com.pritalio.workout.data

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.pritalio.workout.Graph
import com.pritalio.workout.shared.AppVersion
import com.pritalio.workout.shared.AuthResponse
import com.pritalio.workout.shared.UserDto
import com.pritalio.workout.ui.today.TodayViewModel
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val session = SessionStore(ApplicationProvider.getApplicationContext())
    private val urls = mutableListOf<String>()

    /**
     * Every answer claims a JSON content type, even the empty and "<html>" bodies.
     */
    private fun client(status: Int, body: String = "") = ApiClient(session, MockEngine { request ->
        urls += request.url.toString()
        respond(body, HttpStatusCode.fromValue(status), headersOf(HttpHeaders.ContentType, "application/json"))
    }, "http://backend")

    private fun failure(client: ApiClient, call: suspend ApiClient.() -> Unit): String? =
        runBlocking { runCatching { client.call() }.exceptionOrNull()?.userMessage() }

    @Test fun failuresBecomeTurkishMessages() {
        val down = ApiClient(session, MockEngine { throw IOException("down") }, "http://backend")
        assertEquals("Sunucuya ulaşılamadı. İnternet bağlantını kontrol et.", failure(down) { stats(1) })
        // A 429 with an error field shows the server's own text; the same status without a body
        // gets a fixed message.
        assertEquals("Yavaş ol", failure(client(429, """{"error":"Yavaş ol"}""")) { stats(1) })
        assertEquals("Çok fazla deneme yaptın, biraz bekle", failure(client(429)) { stats(1) })
        assertEquals("Sunucuda bir sorun var, sonra tekrar dene", failure(client(503)) { stats(1) })
        // A 404 with an unreadable body still reports its status code. Only on a 200 does the
        // "<html>" body give the unexpected-response message.
        assertEquals("Bir hata oluştu (404)", failure(client(404, "<html>")) { stats(1) })
        assertEquals("Sunucudan beklenmeyen bir yanıt geldi", failure(client(200, "<html>")) { stats(1) })
        assertEquals("Beklenmeyen bir hata oluştu", IllegalStateException("x").userMessage())
    }

    @Test fun a401ClearsTheSessionOnlyWhenATokenWasSent() {
        // Nothing is saved in the session yet, so this 401 keeps the server's text and ends no
        // session.
        assertEquals("Hatalı şifre", failure(client(401, """{"error":"Hatalı şifre"}""")) { login("a", "b") })
        session.save(AuthResponse("t", UserDto(7, "ayse")))
        // With a token saved, the 401 message is replaced by the expired-session text and the
        // stored session becomes null.
        assertEquals("Oturumun sona erdi, tekrar giriş yap", failure(client(401, """{"error":"x"}""")) { stats(7) })
        assertNull(session.session.value)
    }

    @Test fun setsWithoutADateAsksForAllDays() {
        runBlocking { client(200, "[]").sets(3) }
        // Without a date, the only query parameter is limit=50.
        assertEquals("http://backend/api/users/3/sets?limit=50", urls.single())
    }

    @Test fun latestAppVersionTurnsAFailureIntoNull() {
        assertNull(runBlocking { client(500).latestAppVersion() })
        assertEquals(AppVersion(3, "1.2"), runBlocking { client(200, """{"versionCode":3,"versionName":"1.2"}""").latestAppVersion() })
    }

    @Test fun logoutClearsTheLocalSessionEvenWhenTheBackendFails() {
        // The engine throws on every request, so the logout call to the backend always fails.
        Graph.init(ApplicationProvider.getApplicationContext(), MockEngine { throw IOException("down") })
        Graph.session.save(AuthResponse("t", UserDto(7, "ayse")))
        TodayViewModel().logout()
        // Logout finishes asynchronously. The loop idles the main looper and checks up to 200
        // times, 10 ms apart (about 2 s), returning as soon as the token is gone.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (Graph.session.token == null) return
            Thread.sleep(10)
        }
        fail("the local session was not cleared")
    }
}
