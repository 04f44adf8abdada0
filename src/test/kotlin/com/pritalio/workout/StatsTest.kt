/*
 * Tests the stats screen against seeded sets. It checks the total, the tiles for streak, active
 * days and total sets, and the default push-up and 7-day selections. It also taps today's bar for
 * its detail, switches the exercise and period, and deletes a recent set, then checks on the
 * backend which values remain.
 */
package com.pritalio.workout

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.pritalio.workout.shared.Exercise
import com.pritalio.workout.shared.SetDto
import com.pritalio.workout.shared.apiJson
import org.junit.Assert.assertEquals
import org.junit.Test

class StatsTest : AppHarness() {
    /**
     * Push-ups are 10 two days ago, 20 yesterday, and 12 plus 15 today, for a total of 57. The
     * streak covers three days in a row. The squat 10 days ago raises active days to 4 and sets to
     * 5.
     */
    @Test fun showsTilesChartRecordsAndRecentSetsWithDelete() {
        register(name("ist"))
        seedSets(myToken(), Exercise.PUSHUP, 10, daysAgo = 2)
        seedSets(myToken(), Exercise.PUSHUP, 20, daysAgo = 1)
        seedSets(myToken(), Exercise.PUSHUP, 12, 15)
        seedSets(myToken(), Exercise.SQUAT, 30, daysAgo = 10)
        press("İstatistik")
        waitFor("Toplam · 57 tekrar")
        // streak 3, active days 4, total sets 5
        listOf("3", "4", "5").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        rule.onNode(hasText("Şınav") and isSelected()).assertExists()
        rule.onNode(hasText("Son 7 gün") and isSelected()).assertExists()
        rule.onNodeWithText("Tek sette ulaşılan en yüksek değer").assertExists()

        // Today's bar is the last of seven, at the right end of the chart.
        val hint = rule.onNodeWithText("Güne dokunarak ayrıntıyı gör").getUnclippedBoundsInRoot()
        // Aims 50dp left of the right edge and 100dp below the hint, where today's bar is. Today's
        // 12 + 15 gives 27.
        val tap = with(rule.density) { Offset((rule.onRoot().getUnclippedBoundsInRoot().right - 50.dp).toPx(), (hint.bottom + 100.dp).toPx()) }
        rule.onRoot().performTouchInput { click(tap) }
        waitFor("Bugün · 27 tekrar")

        // The 30-day period reaches back 10 days, so the squat's 30 counts.
        press("Squat")
        click("Son 30 gün")
        waitFor("Toplam · 30 tekrar")

        rule.onAllNodesWithContentDescription("Sil")[0].performClick()
        waitFor("Kayıt silinsin mi?")
        click("Sil")
        waitGone("Kayıt silinsin mi?")
        val left = apiJson.decodeFromString<List<SetDto>>(http("GET", "/api/users/${Graph.session.user.id}/sets", token = myToken()).second)
        // Only the 15 is gone. The other values come back in the order the endpoint returns them.
        assertEquals(listOf(12L, 20L, 10L, 30L), left.map { it.value })
    }
}
