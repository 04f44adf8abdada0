/*
 * UI tests of signing in and out. They register and log in through the auth screen, check the
 * backend's error messages, and confirm the session survives a restart. A 401 or a logout must
 * return the app to the auth screen. A closed port must produce the unreachable-server message.
 * The backend is also called directly, as another member would, to check what the server sees:
 * whether a new user appears on a friend's leaderboard and whether a token still works after
 * logout.
 */
package com.pritalio.workout

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.pritalio.workout.shared.Exercise
import com.pritalio.workout.shared.LeaderboardEntry
import com.pritalio.workout.shared.apiJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket

class AuthTest : AppHarness() {
    /**
     * Kayıt ol stays disabled until a group code is typed. After registering, a friend seeded into
     * the same group finds the new user on the all-time push-up leaderboard.
     */
    @Test fun registerCreatesAccountInGroupAndShowsToday() {
        val user = name("ayse")
        click("Hesabın yok mu? Kayıt ol")
        fill(user, "pw")
        rule.onNodeWithText("Kayıt ol").assertIsNotEnabled()
        rule.onNodeWithText("Grup kodu").performTextInput("DEMO")
        click("Kayıt ol")
        waitFor("Bugün yaptıkların")
        assertEquals(user, Graph.session.user.username)
        val friend = seedUser(name("arkadas"), "DEMO")
        val board = apiJson.decodeFromString<List<LeaderboardEntry>>(http("GET", "/api/leaderboard?exercise=pushup&period=all", token = friend.token).second)
        assertTrue(board.any { it.user.username == user })
    }

    /**
     * The unknown group code "YOK" fails first. With DEMO the username is the problem instead.
     * Neither failure stores a token.
     */
    @Test fun registerShowsBackendMessages() {
        val taken = name("alinmis").also { seedUser(it) }
        click("Hesabın yok mu? Kayıt ol")
        fill(taken, "pw", "YOK")
        click("Kayıt ol")
        waitFor("Grup kodu bulunamadı")
        rule.onNodeWithText("Grup kodu").performTextReplacement("DEMO")
        click("Kayıt ol")
        waitFor("Bu kullanıcı adı alınmış")
        assertNull(Graph.session.token)
    }

    /**
     * Switching to register and back clears the earlier error. The password is then corrected in
     * the same field.
     */
    @Test fun loginShowsBackendMessageAndSwitchingModeClearsIt() {
        val user = name("giris").also { seedUser(it) }
        fill(user, "yanlis")
        click("Giriş yap")
        waitFor("Kullanıcı adı veya şifre hatalı")
        click("Hesabın yok mu? Kayıt ol")
        click("Zaten hesabın var mı? Giriş yap")
        waitGone("Kullanıcı adı veya şifre hatalı")
        rule.onNodeWithText("Şifre").performTextReplacement("pw")
        click("Giriş yap")
        waitFor("Bugün yaptıkların")
        assertEquals(user, Graph.session.user.username)
    }

    /**
     * restart re-runs the application's onCreate and recreates the activity, and the stored
     * session is still there. A logout done directly on the backend kills the token. The next
     * request, made on opening the stats tab, gets a 401, which clears the session and brings back
     * the auth screen.
     */
    @Test fun sessionSurvivesRestartAndA401EndsIt() {
        val user = name("kalici")
        register(user)
        restart()
        waitFor("Bugün yaptıkların")
        assertEquals(user, Graph.session.user.username)
        http("POST", "/api/auth/logout", token = myToken())
        press("İstatistik")
        waitFor("Tekrar hoş geldin")
        assertNull(Graph.session.token)
    }

    /**
     * The logout dialog ends the session locally and on the server, where the old token now gets a
     * 401. The next user to log in sees 7 repetitions on Today and in Stats, not the earlier 11.
     */
    @Test fun logoutEndsTheTokenAndTheNextUserSeesTheirOwnData() {
        register(name("cikis"))
        seedSets(myToken(), Exercise.PUSHUP, 11)
        press("İstatistik")
        waitFor("Toplam · 11 tekrar")
        val token = myToken()
        press("Bugün")
        click("Çıkış")
        waitFor("Çıkış yapılsın mı?")
        click("Tamam")
        waitFor("Tekrar hoş geldin")
        assertNull(Graph.session.token)
        assertEquals(401, http("GET", "/api/leaderboard?exercise=pushup&period=all", token = token).first)

        val next = seedUser(name("sonraki"))
        seedSets(next.token, Exercise.PUSHUP, 7)
        fill(next.user.username, "pw")
        click("Giriş yap")
        waitFor("7 tekrar")
        press("İstatistik")
        waitFor("Toplam · 7 tekrar")
    }

    @Test fun unreachableServerShowsItsMessage() {
        // Binding port 0 gets a free port, and closing the socket right away leaves nothing
        // listening on it.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty(URL_KEY, "http://127.0.0.1:$closed")
        try {
            // restart makes the app read the closed URL. The property is restored before the
            // sign-in attempt, but the app keeps the URL it read.
            restart()
        } finally {
            System.setProperty(URL_KEY, backend)
        }
        fill(name("x"), "pw")
        click("Giriş yap")
        waitFor("Sunucuya ulaşılamadı. İnternet bağlantını kontrol et.")
    }
}
