package pl.dordaro.mojrejestrpolowow

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import pl.dordaro.mojrejestrpolowow.data.FishingLogDatabase
import pl.dordaro.mojrejestrpolowow.data.FishingLogRepository

/**
 * Robolectric gives each test new app folders but keeps static fields, so the database singleton
 * is closed and dropped after each test; the next one opens a fresh file.
 */
class FreshDatabaseRule : ExternalResource() {
    override fun after() {
        val field = FishingLogDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as FishingLogDatabase?)?.close()
        field.set(null, null)
    }
}

fun repository() = FishingLogRepository(ApplicationProvider.getApplicationContext())

fun <T> seed(block: suspend FishingLogRepository.() -> T): T = runBlocking { repository().block() }

fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun AndroidComposeTestRule<*, *>.tab(label: String) = onNode(hasText(label) and isSelectable())
