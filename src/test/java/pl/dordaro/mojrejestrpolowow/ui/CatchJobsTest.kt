/*
 * Tests the catch screens through MainActivity under Robolectric: the list, the detail view,
 * delete with confirmation, the add form, input validation and editing with a photo replaced. Data
 * is written straight through the repository with seed before the UI looks at it, and stored()
 * reads the rows back for assertions next to what is shown on screen.
 */
package pl.dordaro.mojrejestrpolowow.ui

import android.content.Intent
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pl.dordaro.mojrejestrpolowow.FreshAppRule
import pl.dordaro.mojrejestrpolowow.MainActivity
import pl.dordaro.mojrejestrpolowow.answerPicker
import pl.dordaro.mojrejestrpolowow.data.CatchInput
import pl.dordaro.mojrejestrpolowow.data.SpotInput
import pl.dordaro.mojrejestrpolowow.pickedFile
import pl.dordaro.mojrejestrpolowow.seed
import pl.dordaro.mojrejestrpolowow.waitForText

/**
 * A local date-time is turned into epoch millis in the system zone, which is the zone the app
 * formats from. For example, "2024-05-01T06:30" shows again as "2024-05-01 06:30". SpotJobsTest
 * and StatsJobsTest use it too.
 */
fun millis(text: String) = LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class CatchJobsTest {
    @get:Rule(order = 0)
    val app = FreshAppRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    // Seeds spot "Zalew", an April perch with no spot and a May pike with every field set. The
    // pike gets a photo file only when photo is true.
    private fun seedPike(photo: Boolean = false) = seed {
        val lake = saveSpot(SpotInput(name = "Zalew"))
        saveCatch(CatchInput(species = "Okoń", timestamp = millis("2024-04-01T10:00")))
        saveCatch(
            CatchInput(
                spotId = lake, species = "Szczupak", lengthCm = 71.5, weightKg = 3.25, timestamp = millis("2024-05-01T06:30"),
                latitude = 52.1, longitude = 21.2, locationAccuracyMeters = 4f, note = "Na gumę", released = false,
                newPhotoUri = if (photo) pickedFile("pike.jpg") else null,
            )
        )
    }

    // Reads the current catch rows back through the repository, bypassing the UI.
    private fun stored() = seed { catches.first() }

    private fun openPike() {
        rule.waitForText("Szczupak")
        rule.onNodeWithText("Szczupak").performClick()
        rule.waitForText("Na gumę")
    }

    @Test
    fun listIsNewestFirstAndDetailShowsEveryFieldAndOpensTheMap() {
        seedPike()
        rule.waitForText("Szczupak")
        // Every card's date starts with "2024-0", so this matches one node per card in display
        // order.
        val cards = rule.onAllNodesWithText("2024-0", substring = true)
        // The pike was saved after the perch and is newer, and it comes first. Numbers use a
        // decimal comma, and the spot name follows "·".
        cards[0].assertTextEquals("Szczupak", "2024-05-01 06:30 · Zalew", "71,5 cm · 3,25 kg")
        // A catch with no spot shows "Bez łowiska", and missing length or weight shows "—".
        cards[1].assertTextEquals("Okoń", "2024-04-01 10:00 · Bez łowiska", "— cm · — kg")

        openPike()
        // released = false is shown as "zabrana". Coordinates use five decimals and the accuracy
        // is in whole meters.
        listOf("2024-05-01 06:30", "Zalew", "71,5 cm", "3,25 kg", "zabrana", "52.10000, 21.20000 (±4 m)")
            .forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Pokaż na mapie").performScrollTo().performClick()
        // Robolectric records the started intent instead of opening a map app.
        val map = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The geo URI uses the plain double text ("52.1", not five decimals) and the species as
        // the label.
        assertEquals("geo:52.1,21.2?q=52.1,21.2(Szczupak)", map.data.toString())
    }

    @Test
    fun deleteAfterConfirmRemovesTheCatchAndItsPhoto() {
        seedPike(photo = true)
        // Seeding with a photo copies it into a file whose path is stored on the catch.
        val photo = File(stored().first().photoPath!!)
        assertTrue(photo.exists())
        openPike()
        rule.onNodeWithText("Usuń").performScrollTo().performClick()
        // The first "Usuń" only opens a confirmation, and "Anuluj" closes it with nothing deleted.
        rule.onNodeWithText("Anuluj").performClick()
        rule.onNodeWithText("Usuń").performClick()
        // Both the screen button and the dialog button read "Usuń". onLast picks the later match,
        // the dialog's confirm.
        rule.onAllNodesWithText("Usuń").onLast().performClick()
        // Deletion is not synchronous with the click, so the test polls the database for up to 5 s
        // until one row remains.
        rule.waitUntil(5_000) { stored().size == 1 }
        rule.waitForText("Okoń")
        rule.onNodeWithText("Szczupak").assertDoesNotExist()
        // Deleting the catch also deletes its photo file.
        assertFalse(photo.exists())
    }

    @Test
    fun addsACatchThroughTheForm() {
        seed { saveSpot(SpotInput(name = "Zalew")) }
        rule.onNodeWithText("Dodaj połów").performClick()
        rule.onNodeWithText("Łowisko: Bez łowiska").performClick()
        rule.onNodeWithText("Zalew").performClick()
        rule.onNodeWithText("Okoń").performClick()
        // A comma decimal here and a dot decimal in the weight field are both accepted, and are
        // stored as 35.5 and 0.6.
        rule.onNodeWithText("Długość (cm)").performTextReplacement("35,5")
        rule.onNodeWithText("Waga (kg)").performTextReplacement("0.6")
        rule.onNodeWithText("Data (rrrr-mm-dd)").performTextReplacement("2024-06-02")
        rule.onNodeWithText("Godzina (HH:MM)").performTextReplacement("18:05")
        // onNode requires exactly one match, so the released switch is the form's only toggleable
        // node. One click gives released = false, so the form starts with it on.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Notatka").performScrollTo().performTextReplacement("Przy trzcinach")
        rule.onNodeWithText("Dodaj zdjęcie").performScrollTo().performClick()
        // answerPicker returns the intent the button launched, which must be a content picker, and
        // then delivers the chosen file.
        assertEquals(Intent.ACTION_GET_CONTENT, rule.answerPicker(pickedFile("perch.png")).action)
        rule.onNodeWithText("Wybrano nowe zdjęcie.").assertExists()
        rule.onNodeWithText("Zapisz").performScrollTo().performClick()

        rule.waitForText("2024-06-02 18:05", substring = true)
        rule.onAllNodesWithText("2024-06-02", substring = true)[0]
            .assertTextEquals("Okoń", "2024-06-02 18:05 · Zalew", "35,5 cm · 0,60 kg")
        val saved = stored().single()
        assertEquals(listOf(35.5, 0.6, false, "Przy trzcinach"), listOf(saved.lengthCm, saved.weightKg, saved.released, saved.note))
        // The picked image is copied into a catch_photos folder instead of being kept at its
        // picked location.
        assertTrue(saved.photoPath!!.contains("/catch_photos/"))
    }

    @Test
    fun badNumbersDateOrTimeShowAnErrorAndSaveNothing() {
        rule.onNodeWithText("Dodaj połów").performClick()
        listOf(
            "Długość (cm)" to "Niepoprawna długość. Wpisz liczbę, np. 45,5.",
            "Waga (kg)" to "Niepoprawna waga. Wpisz liczbę, np. 1,25.",
            "Data (rrrr-mm-dd)" to "Niepoprawna data lub godzina. Użyj formatu rrrr-mm-dd i HH:MM.",
        ).forEach { (field, message) ->
            rule.onNodeWithText(field).performTextReplacement("12x")
            rule.onNodeWithText("Zapisz").performScrollTo().performClick()
            rule.onNodeWithText(message).assertExists()
            rule.onNodeWithText(field).performTextReplacement("")
        }
        rule.onNodeWithText("Data (rrrr-mm-dd)").performTextReplacement("2024-06-02")
        // The hour 24 and minute 61 are out of range, so an otherwise valid date still gets the
        // combined date-or-time error.
        rule.onNodeWithText("Godzina (HH:MM)").performTextReplacement("24:61")
        rule.onNodeWithText("Zapisz").performScrollTo().performClick()
        rule.onNodeWithText("Niepoprawna data lub godzina", substring = true).assertExists()
        // waitForIdle lets any pending save finish before the row count is checked.
        rule.waitForIdle()
        assertEquals(0, stored().size)
    }

    @Test
    fun editChangesTheStoredCatchAndReplacesItsPhoto() {
        seedPike(photo = true)
        val oldPhoto = File(stored().first().photoPath!!)
        openPike()
        rule.onNodeWithText("Edytuj").performScrollTo().performClick()
        // The edit form shows the stored length as "71.5", with a dot, unlike the "71,5" on the
        // list.
        rule.waitForText("71.5")
        rule.onNodeWithText("Gatunek").assertTextEquals("Gatunek", "Szczupak")
        rule.onNodeWithText("Długość (cm)").performTextReplacement("80")
        rule.onNodeWithText("Zmień zdjęcie").performScrollTo().performClick()
        rule.answerPicker(pickedFile("bigger.jpg"))
        rule.onNodeWithText("Zapisz").performScrollTo().performClick()

        rule.waitForText("80,0 cm")
        val edited = stored().first()
        assertEquals(listOf(80.0, 3.25, "Na gumę", false), listOf(edited.lengthCm, edited.weightKg, edited.note, edited.released))
        assertNotEquals(oldPhoto.path, edited.photoPath)
        // Saving a new photo gives it a new path and deletes the old file.
        assertFalse(oldPhoto.exists())
        assertTrue(File(edited.photoPath!!).exists())
    }
}
