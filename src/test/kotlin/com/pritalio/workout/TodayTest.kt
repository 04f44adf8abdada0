/*
 * Tests the Today screen. It checks the Turkish date line, the empty-day prompt, and the refreshed
 * day: sets grouped per exercise in exercise order, the day's total and the streak. It also checks
 * how errors show before and after the first load, by pointing the app at a closed port and back.
 * The last test deletes sets from the per-exercise dialog and checks the backend after each
 * deletion.
 */
package com.pritalio.workout

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pritalio.workout.shared.Exercise
import com.pritalio.workout.shared.SetDto
import com.pritalio.workout.shared.apiJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

class TodayTest : AppHarness() {
    @Test fun showsDateStreakAndTodaysSetsGroupedInExerciseOrder() {
        register(name("bugun"))
        // The date is built in the tr-TR locale as day, month name and weekday.
        val date = LocalDate.now().format(DateTimeFormatter.ofPattern("d MMMM EEEE", Locale.forLanguageTag("tr-TR")))
        rule.onNodeWithText(date).assertIsDisplayed()
        waitFor("Bugün başla, seriyi başlat.")
        // Squat is seeded before push-ups, yet Şınav must appear above Squat. The 12, 8, 10 show
        // sorted as "8 · 10 · 12" with 30 in all. Yesterday's 5 makes the streak 2.
        seedSets(myToken(), Exercise.SQUAT, 20)
        seedSets(myToken(), Exercise.PUSHUP, 12, 8, 10)
        seedSets(myToken(), Exercise.PUSHUP, 5, daysAgo = 1)
        pullToRefresh()
        waitFor("8 · 10 · 12")
        rule.onNodeWithText("30 tekrar").assertIsDisplayed()
        rule.onNodeWithText("2").assertIsDisplayed()
        rule.onNodeWithText("Bugünü tamamladın.").assertIsDisplayed()
        assertTrue(rule.onNodeWithText("Şınav").getUnclippedBoundsInRoot().top < rule.onNodeWithText("Squat").getUnclippedBoundsInRoot().top)
        rule.onNodeWithText("Yeni sürüm var", substring = true).assertDoesNotExist()
    }

    @Test fun errorIsFullScreenBeforeTheFirstLoadAndInlineAfter() {
        val app = rule.activity.application as WorkoutApp
        val closed = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        val message = "Sunucuya ulaşılamadı. İnternet bağlantını kontrol et."
        try {
            System.setProperty(URL_KEY, closed)
            // onCreate is re-run so the app reads the new URL property. The session is saved
            // directly because sign-in would fail on this URL.
            app.onCreate()
            Graph.session.save(seedUser(name("hata")))
            rule.activityRule.scenario.recreate()
            waitFor(message)
            // Before any data has loaded, the error replaces the whole screen.
            rule.onNodeWithText("Bugün yaptıkların").assertDoesNotExist()
            System.setProperty(URL_KEY, backend)
            app.onCreate()
            click("Tekrar dene")
            waitFor("Bugün yaptıkların")
            System.setProperty(URL_KEY, closed)
            app.onCreate()
            // After a load has succeeded, a failed refresh shows the error inline and keeps the
            // loaded content.
            pullToRefresh()
            waitFor(message)
            rule.onNodeWithText("Bugün yaptıkların").assertIsDisplayed()
        } finally {
            // Restores the backend URL for later tests even if a step fails.
            System.setProperty(URL_KEY, backend)
        }
    }

    @Test fun deletingInTheSetsDialogRemovesSetsAndClosesItWhenNoneAreLeft() {
        register(name("sil"))
        seedSets(myToken(), Exercise.PUSHUP, 12, 8)
        pullToRefresh()
        waitFor("8 · 12")
        // Tapping the exercise opens a dialog that lists its sets as "1. set" and "2. set".
        click("Şınav")
        waitFor("2. set")
        // The first "Sil" removes the 8, so 12 remains on the backend and the dialog shrinks to
        // one set.
        rule.onAllNodesWithContentDescription("Sil")[0].performClick()
        waitGone("2. set")
        val left = apiJson.decodeFromString<List<SetDto>>(http("GET", "/api/users/${Graph.session.user.id}/sets", token = myToken()).second)
        assertEquals(listOf(12L), left.map { it.value })
        rule.onNodeWithText("1. set").assertIsDisplayed()
        rule.onAllNodesWithContentDescription("Sil")[0].performClick()
        waitGone("1. set")
        // Deleting the last set closes the dialog, and Today shows its empty message.
        waitFor("Henüz kayıt yok. Eklemek için sağ alttaki butona dokun.")
    }
}
