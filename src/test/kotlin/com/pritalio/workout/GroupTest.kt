/*
 * UI tests of the group screen and of moving between screens. Users are seeded in two groups. Then
 * two helpers check the leaderboard: one compares the vertical positions of rows, and the other
 * waits for a row to show a given text. The tests follow rank changes across periods, exercises
 * and a pull to refresh, and open a member's profile. The last test walks the bottom bar and back
 * from Add.
 */
package com.pritalio.workout

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pritalio.workout.shared.Exercise
import org.junit.Assert.assertTrue
import org.junit.Test

class GroupTest : AppHarness() {
    /**
     * Compares the top edges of the first nodes containing each text. The smaller top is higher on
     * screen.
     */
    private fun above(upper: String, lower: String) = assertTrue(
        rule.onNodeWithText(upper, substring = true).getUnclippedBoundsInRoot().top <
            rule.onNodeWithText(lower, substring = true).getUnclippedBoundsInRoot().top,
    )

    /** Waits until the row of [user] shows [text]. */
    private fun row(user: String, text: String) = rule.waitUntil(10_000) {
        // Both texts must sit on the same merged node, meaning the same row.
        rule.onAllNodes(hasText(user, substring = true) and hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun leaderboardRanksMyGroupByExerciseAndPeriod() {
        val friend = seedUser(name("berk"), "PRITALIO")
        seedSets(friend.token, Exercise.PUSHUP, 50)
        val stranger = seedUser(name("yabanci"), "DEMO")
        seedSets(stranger.token, Exercise.PUSHUP, 500)
        val me = name("ben")
        register(me, "PRITALIO")
        seedSets(myToken(), Exercise.PUSHUP, 20)
        seedSets(myToken(), Exercise.PUSHUP, 100, daysAgo = 40)
        press("Grup")
        waitFor("Profilini görmek için birine dokun")
        above(friend.user.username, me)
        row(friend.user.username, "1 gün seri · rekor 50 tekrar")
        // Two spaces and "sen" mark my own row.
        row(me, "  sen")
        rule.onNodeWithText(stranger.user.username, substring = true).assertDoesNotExist()

        press("Tümü")
        row(me, "120 tekrar")
        above(me, friend.user.username)

        press("Squat")
        row(me, "0 tekrar")

        press("Şınav")
        row(me, "120 tekrar")
        seedSets(friend.token, Exercise.PUSHUP, 100)
        pullToRefresh()
        row(friend.user.username, "150 tekrar")
        above(friend.user.username, me)
    }

    /**
     * The profile is another member's, so it shows the friend's name and total but no "Sil"
     * control. "Geri" returns to the group list.
     */
    @Test fun memberProfileOpensFromGroupWithoutDeleteAndGoesBack() {
        val friend = seedUser(name("profil"), "PRITALIO")
        seedSets(friend.token, Exercise.SQUAT, 40)
        register(name("bakan"), "PRITALIO")
        press("Grup")
        waitFor(friend.user.username, substring = true)
        rule.onNodeWithText(friend.user.username, substring = true).performClick()
        waitFor("Kişisel rekorlar")
        rule.onNodeWithText(friend.user.username).assertExists()
        rule.onNodeWithText("Toplam · 40 tekrar").assertExists()
        rule.onNodeWithContentDescription("Sil").assertDoesNotExist()
        rule.onNodeWithContentDescription("Geri").performClick()
        waitFor("Profilini görmek için birine dokun")
    }

    @Test fun bottomBarAndAddMoveBetweenScreens() {
        register(name("gezgin"))
        press("İstatistik")
        waitFor("Kişisel rekorlar")
        press("Grup")
        waitFor("Profilini görmek için birine dokun")
        press("Bugün")
        waitFor("Bugün yaptıkların")
        openAdd()
        rule.onNodeWithContentDescription("Geri").performClick()
        waitFor("Bugün yaptıkların")
    }
}
