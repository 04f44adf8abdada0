package com.pritalio.workout

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.pritalio.workout.shared.AuthResponse
import com.pritalio.workout.shared.Exercise
import com.pritalio.workout.shared.NewSetsRequest
import com.pritalio.workout.shared.RegisterRequest
import com.pritalio.workout.shared.apiJson
import com.pritalio.workout.stub.StubBackend
import kotlinx.serialization.encodeToString
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.LocalDate

/**
 * The UI tests' common part: the stub backend, MainActivity started as Android starts it (the
 * manifest's WorkoutApp first) and the steps a user takes. A tall screen keeps most rows in view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
abstract class AppHarness {
    companion object {
        const val URL_KEY = "workout.apiBaseUrl"
        val backend: String by lazy { StubBackend().start() }

        @JvmStatic @BeforeClass fun pointAtBackend() {
            System.setProperty(URL_KEY, backend)
        }
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    fun name(prefix: String) = "$prefix${System.nanoTime() % 10_000_000}"

    fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun waitGone(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** The clickable node with this label: a bottom bar tab (its label is also a screen title), a chip. */
    fun press(label: String) = rule.onNode(hasText(label) and hasClickAction()).performClick()

    /** Types into the auth screen's fields; the group code only while registering. */
    fun fill(user: String, password: String, group: String? = null) {
        rule.onNodeWithText("Kullanıcı adı").performTextInput(user)
        rule.onNodeWithText("Şifre").performTextInput(password)
        group?.let { rule.onNodeWithText("Grup kodu").performTextInput(it) }
    }

    fun register(user: String, group: String = "DEMO") {
        click("Hesabın yok mu? Kayıt ol")
        fill(user, "pw", group)
        click("Kayıt ol")
        waitFor("Bugün yaptıkların")
    }

    /** Pulls the open screen down to refresh it. */
    fun pullToRefresh() =
        rule.onRoot().performTouchInput { swipeDown(startY = height * 0.2f, endY = height * 0.8f) }

    /** Today's "Ekle" button (its label is not merged into it). */
    fun openAdd() {
        rule.onNodeWithText("Ekle", useUnmergedTree = true).performClick()
        waitFor("Antrenman ekle")
    }

    /** Re-runs WorkoutApp.onCreate, as a new process would, and starts MainActivity again. */
    fun restart() {
        (rule.activity.application as WorkoutApp).onCreate()
        rule.activityRule.scenario.recreate()
    }

    /** Calls the backend directly, as another member's phone would; returns status and body. */
    fun http(method: String, path: String, body: String? = null, token: String? = null): Pair<Int, String> {
        val request = HttpRequest.newBuilder(URI(backend + path))
            .method(method, body?.let(HttpRequest.BodyPublishers::ofString) ?: HttpRequest.BodyPublishers.noBody())
            .header("Content-Type", "application/json")
            .apply { token?.let { header("Authorization", "Bearer $it") } }
            .build()
        val response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString())
        return response.statusCode() to response.body()
    }

    fun seedUser(user: String, group: String = "DEMO"): AuthResponse =
        apiJson.decodeFromString(http("POST", "/api/auth/register", apiJson.encodeToString(RegisterRequest(user, "pw", group))).second)

    fun seedSets(token: String, exercise: Exercise, vararg values: Long, daysAgo: Long = 0) {
        val request = NewSetsRequest(exercise, LocalDate.now().minusDays(daysAgo).toString(), values.toList())
        check(http("POST", "/api/sets", apiJson.encodeToString(request), token).first == 200)
    }

    fun myToken() = Graph.session.token!!
}
