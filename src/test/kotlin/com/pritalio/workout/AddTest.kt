/*
 * UI tests of the add screen, run against the stub backend. The first test covers values entered
 * per metric, the pending list and totals, removing a pending set, and saving pending sets
 * together with the value still in the field. The second covers picking a date: a future date is
 * refused, and a past date is what the backend stores. Each test registers a fresh user, opens Add
 * from Today, and checks either the screen or the backend's own list of sets.
 */
package com.pritalio.workout

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.pritalio.workout.shared.SetDto
import com.pritalio.workout.shared.apiJson
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class AddTest : AppHarness() {
    /**
     * Matches only nodes with the Button role, so the same text used as a label or title elsewhere
     * is not picked.
     */
    private fun button(text: String) =
        rule.onNode(hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))

    /** Types a date into the picker's text mode (Robolectric's locale is en-US) and confirms. */
    private fun pickDate(current: String, date: LocalDate) {
        // The date button's label is the date currently chosen, for example "Bugün". The picker is
        // switched to typing, and the date is entered as bare digits in month, day, year order,
        // since the picker follows en-US.
        button(current).performClick()
        rule.onNodeWithContentDescription("Switch to text input mode").performClick()
        rule.onNodeWithText("Date").performTextReplacement(date.format(DateTimeFormatter.ofPattern("MMddyyyy")))
        click("Tamam")
    }

    /**
     * Both 0 and 250 leave Ekle disabled. A comma and a dot are both accepted as the decimal mark.
     * Pending 1,5 and 2,5 give "2 set · toplam 4 km". Tapping "2,5 km" removes it, leaving 1,5.
     * The typed 3 is never added, yet Kaydet saves it with the pending 1,5, so Today shows 4,5 km.
     */
    @Test fun addsSetsByMetricAndSavesPendingPlusCurrentInput() {
        register(name("ekle"))
        openAdd()
        click("Koşu")
        val field = rule.onNodeWithText("km")
        field.performTextInput("0")
        button("Ekle").assertIsNotEnabled()
        button("Kaydet").assertIsNotEnabled()
        field.performTextReplacement("250")
        button("Ekle").assertIsNotEnabled()
        field.performTextReplacement("1,5")
        button("Ekle").performClick()
        field.performTextInput("2.5")
        button("Ekle").performClick()
        rule.onNodeWithText("2 set · toplam 4 km").assertExists()
        click("2,5 km")
        rule.onNodeWithText("1 set · toplam 1,5 km").assertExists()
        field.performTextInput("3")
        button("Kaydet").performClick()
        waitFor("1,5 km · 3 km")
        rule.onNodeWithText("4,5 km").assertExists()

        // Reopening Add shows no pending summary and a disabled Kaydet, so nothing carries over
        // from the last visit.
        openAdd()
        rule.onNodeWithText("set · toplam", substring = true).assertDoesNotExist()
        button("Kaydet").assertIsNotEnabled()
    }

    @Test fun pickedPastDateIsSavedAndFutureDatesAreRefused() {
        register(name("tarih"))
        openAdd()
        // Tomorrow is refused: the button still reads "Bugün" after the pick.
        pickDate("Bugün", LocalDate.now().plusDays(1))
        button("Bugün").assertIsEnabled()
        pickDate("Bugün", LocalDate.now().minusDays(1))
        button("Dün").assertIsEnabled()
        click("Plank")
        // 1 minute and 30 seconds must reach the backend as 90, dated yesterday.
        rule.onNodeWithText("dk").performTextInput("1")
        rule.onNodeWithText("sn").performTextInput("30")
        button("Kaydet").performClick()
        waitFor("Bugün yaptıkların")
        val sets = apiJson.decodeFromString<List<SetDto>>(http("GET", "/api/users/${Graph.session.user.id}/sets", token = myToken()).second)
        assertEquals(listOf(90L to LocalDate.now().minusDays(1).toString()), sets.map { it.value to it.date })
    }
}
