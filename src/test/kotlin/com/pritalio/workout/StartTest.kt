/*
 * Checks that the app starts as its own application class with no session and shows the auth
 * screen with a disabled sign-in button. It then checks that the page colour follows the system's
 * light or dark setting, by drawing the window to a bitmap and reading one pixel.
 */
package com.pritalio.workout

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics mode makes Robolectric draw real pixels, so the bitmap holds the actual colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppHarness() {
    /** The page colour beside the auth form, as drawn. */
    private fun background(): Int {
        val root = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Drawing happens on the UI thread, where the views belong.
        rule.runOnUiThread { root.draw(Canvas(bitmap)) }
        // x = 4 at half height lies at the left edge, beside the form, so the pixel is page
        // background.
        return bitmap.getPixel(4, root.height / 2)
    }

    @Test fun opensAuthScreenInWorkoutThemeFollowingTheSystem() {
        assertTrue(rule.activity.application is WorkoutApp)
        assertNull(Graph.session.session.value)
        rule.onNodeWithText("Tekrar hoş geldin").assertIsDisplayed()
        rule.onNodeWithText("Giriş yap").assertIsNotEnabled()
        assertEquals(0xFFFAFAFA.toInt(), background())

        // Adding the night qualifier and recreating makes the theme switch to its dark colours.
        RuntimeEnvironment.setQualifiers("+night")
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        assertEquals(0xFF0E0E0E.toInt(), background())
    }
}
