/*
 * Launches MainActivity on a fresh app under Robolectric with native graphics on a fixed screen
 * size. It checks which bottom tab is selected and the empty catch list, then saves a PNG of the
 * root.
 */
package pl.dordaro.mojrejestrpolowow

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: MainActivity as a user opens it. It also writes target/screenshots/start.png, which
 * the README's start command runs this class for.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class MainActivityTest {
    /**
     * Order 0 makes this the outer rule, so its cleanup runs after the activity rule has finished.
     */
    @get:Rule(order = 0)
    val app = FreshAppRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnCatchesWithBottomBar() {
        rule.tab("Połowy").assertIsSelected()
        rule.tab("Miejscówki").assertIsNotSelected()
        rule.tab("Statystyki").assertIsNotSelected()
        // Waits up to five seconds for the empty-list text, since the list appears only after data
        // loads.
        rule.waitForText("Nie masz jeszcze żadnych połowów", substring = true)
        rule.onNodeWithText("Dodaj połów").assertExists()
        // The folder is created first so that opening the output stream does not fail when it is
        // missing.
        File("target/screenshots").mkdirs()
        File("target/screenshots/start.png").outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
