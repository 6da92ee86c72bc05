/*
 * Tests the spots tab under Robolectric. One test covers the empty state, the add form with its
 * blank-name and bad-latitude errors, and the saved card. The other seeds two spots and a catch,
 * then walks through the detail view with its catch count and map intent, an edit of the name, and
 * deletion. After deletion the catch stays, without a spot.
 */
package pl.dordaro.mojrejestrpolowow.ui

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pl.dordaro.mojrejestrpolowow.FreshAppRule
import pl.dordaro.mojrejestrpolowow.MainActivity
import pl.dordaro.mojrejestrpolowow.data.CatchInput
import pl.dordaro.mojrejestrpolowow.data.SpotInput
import pl.dordaro.mojrejestrpolowow.seed
import pl.dordaro.mojrejestrpolowow.tab
import pl.dordaro.mojrejestrpolowow.waitForText

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class SpotJobsTest {
    @get:Rule(order = 0)
    val app = FreshAppRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun addsASpotThroughTheFormAndRefusesABlankNameOrBadCoordinate() {
        rule.tab("Miejscówki").performClick()
        rule.onNodeWithText("Nie masz jeszcze żadnych miejscówek.").assertExists()
        rule.onNodeWithText("Dodaj miejscówkę").performClick()
        rule.onNodeWithText("Szerokość").performTextReplacement("52,25")
        rule.onNodeWithText("Długość geogr.").performTextReplacement("21.5")
        // The coordinates are valid at this point, so only the blank name triggers an error.
        rule.onNodeWithText("Zapisz").performClick()
        rule.onNodeWithText("Podaj nazwę miejscówki.").assertExists()
        rule.onNodeWithText("Nazwa").performTextReplacement("Zalew Zegrzyński")
        // "52°" is not a number, so the latitude error appears even with a name present.
        rule.onNodeWithText("Szerokość").performTextReplacement("52°")
        rule.onNodeWithText("Zapisz").performClick()
        rule.onNodeWithText("Niepoprawna szerokość geograficzna.").assertExists()
        rule.waitForIdle()
        // After both refused saves, with pending work flushed by waitForIdle, the repository must
        // hold no spot.
        assertEquals(0, seed { spots.first() }.size)

        rule.onNodeWithText("Szerokość").performTextReplacement("52,25")
        rule.onNodeWithText("Notatka").performTextReplacement("Pomost przy plaży")
        rule.onNodeWithText("Zapisz").performClick()
        rule.waitForText("Zalew Zegrzyński")
        rule.onNodeWithText("Zalew Zegrzyński", substring = true)
            .assertTextEquals("Zalew Zegrzyński", "Połowy: 0", "52.25000, 21.50000")
        val spot = seed { spots.first() }.single()
        assertEquals(listOf(52.25, 21.5, "Pomost przy plaży"), listOf(spot.latitude, spot.longitude, spot.note))
    }

    @Test
    fun detailShowsTheSpotsCatchesEditsAndDeleteKeepsThem() {
        seed {
            val lake = saveSpot(SpotInput(name = "Zalew", latitude = 52.1, longitude = 21.2))
            saveSpot(SpotInput(name = "Bug"))
            saveCatch(CatchInput(spotId = lake, species = "Sandacz", timestamp = millis("2024-05-01T06:30")))
        }
        rule.tab("Miejscówki").performClick()
        rule.waitForText("Zalew")
        // Zalew has the one seeded catch, so its card reads "Połowy: 1" before it is opened.
        rule.onNodeWithText("Zalew").assertTextEquals("Zalew", "Połowy: 1", "52.10000, 21.20000").performClick()
        rule.waitForText("Połowy w tym miejscu: 1")
        rule.onNodeWithText("Sandacz").assertExists()
        rule.onNodeWithText("Pokaż na mapie").performClick()
        // As for catches, the geo URI uses the plain double text, with the spot name as the label.
        assertEquals("geo:52.1,21.2?q=52.1,21.2(Zalew)", shadowOf(rule.activity).nextStartedActivity.data.toString())

        rule.onNodeWithText("Edytuj").performClick()
        // The edit form is ready once the latitude field shows its stored value "52.1".
        rule.waitUntil(5_000) { rule.onAllNodesWithText("52.1").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Nazwa").performTextReplacement("Zalew Dębe")
        rule.onNodeWithText("Zapisz").performClick()
        // Saving returns to the detail view, whose "Usuń" button marks that it has loaded.
        rule.waitForText("Usuń")
        rule.onNodeWithText("Zalew Dębe").assertExists()
        rule.onNodeWithText("Usuń").performClick()
        // The last "Usuń" match is the confirmation dialog's button.
        rule.onAllNodesWithText("Usuń").onLast().performClick()
        // After the delete, the list with the remaining spot "Bug" is shown.
        rule.waitForText("Bug")
        rule.onNodeWithText("Zalew Dębe").assertDoesNotExist()
        rule.tab("Połowy").performClick()
        rule.waitForText("Sandacz")
        // The Sandacz catch outlives its spot and now reads "Bez łowiska".
        rule.onNodeWithText("Bez łowiska", substring = true).assertTextEquals("Sandacz", "2024-05-01 06:30 · Bez łowiska", "— cm · — kg")
    }
}
