/*
 * Checks that when the backend reports a newer release, a card naming its versionName appears
 * after registering and tapping it opens the download page. The companion starts a single
 * StubBackend per class with versionCode and versionName overridden over the file's values.
 */
package com.pritalio.workout

import com.pritalio.workout.stub.StubBackend
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class UpdateTest : AppHarness() {
    companion object {
        /** A backend whose latest release is newer than the app's versionCode 2. */
        @JvmStatic @BeforeClass fun newerRelease() {
            val settings = StubBackend.load(File("stubs/backend.properties"))
            settings.setProperty("versionCode", "3")
            settings.setProperty("versionName", "1.2")
            // Set once before any test runs, so whatever reads URL_KEY gets this backend's address
            // rather than one without the newer release.
            System.setProperty(URL_KEY, StubBackend(settings).start())
        }
    }

    @Test fun newerVersionShowsACardThatOpensTheDownloadPage() {
        register(name("surum"))
        waitFor("Yeni sürüm var (1.2)")
        click("Yeni sürüm var (1.2)")
        assertEquals("https://workout.example/indir", shadowOf(rule.activity).nextStartedActivity.dataString)
    }
}
