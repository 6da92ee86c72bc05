/*
 * Tests the statistics tab under Robolectric: totals, rankings, records and a per-year summary
 * with its months. It also covers PDF export over a date range, the range validation errors, and
 * the backup zip of the database and photos. Each export answers the save picker with a file in
 * the app's cache dir, and the file is then opened with PDFBox, ZipFile or SQLite to check its
 * contents.
 */
package pl.dordaro.mojrejestrpolowow.ui

import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import java.util.zip.ZipFile
import org.apache.pdfbox.Loader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pl.dordaro.mojrejestrpolowow.FreshAppRule
import pl.dordaro.mojrejestrpolowow.MainActivity
import pl.dordaro.mojrejestrpolowow.answerPicker
import pl.dordaro.mojrejestrpolowow.data.CatchInput
import pl.dordaro.mojrejestrpolowow.data.SpotInput
import pl.dordaro.mojrejestrpolowow.pickedFile
import pl.dordaro.mojrejestrpolowow.seed
import pl.dordaro.mojrejestrpolowow.tab
import pl.dordaro.mojrejestrpolowow.waitForText

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StatsJobsTest {
    @get:Rule(order = 0)
    val app = FreshAppRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Export targets sit in the cache dir, which the test reads back directly as files.
     */
    private fun output(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name)

    private fun openStats() {
        rule.tab("Statystyki").performClick()
        rule.waitForText("Liczba połowów")
    }

    private fun typeRange(from: String, to: String) {
        rule.onNodeWithText("Od").performScrollTo().performTextReplacement(from)
        rule.onNodeWithText("Do").performScrollTo().performTextReplacement(to)
        // Clicking export after filling both fields validates the range. Only a valid range
        // launches the file picker.
        rule.onNodeWithText("Eksport PDF").performScrollTo().performClick()
    }

    @Test
    fun showsTotalsRankingsRecordsAndEachYearWithItsMonths() {
        seed {
            val lake = saveSpot(SpotInput(name = "Zalew"))
            saveCatch(CatchInput(spotId = lake, species = "Szczupak", lengthCm = 71.5, weightKg = 3.25, timestamp = millis("2024-05-01T06:30"), released = false))
            saveCatch(CatchInput(spotId = lake, species = "Szczupak", lengthCm = 60.0, timestamp = millis("2024-05-20T19:00")))
            // An empty species is shown as "Nieznany gatunek". Only the first pike sets released =
            // false, and the other two keep the form's default of released.
            saveCatch(CatchInput(species = "", lengthCm = 80.0, weightKg = 0.2, timestamp = millis("2023-08-10T12:00")))
        }
        openStats()
        listOf(
            "3", "2 / 1", "Nieznany gatunek, 80,0 cm", "Szczupak, 3,25 kg", "Szczupak, 2024-05-20 19:00",
            "Szczupak: 2", "Nieznany gatunek: 1", "Zalew: 2", "Bez łowiska: 1",
            "2024: 2 połowów (wypuszczone 1, zabrane 1)", "Maj 2024: 2, top gatunek: Szczupak, top łowisko: Zalew",
            "2023: 1 połowów (wypuszczone 1, zabrane 0)", "Sierpień 2023: 1, top gatunek: Nieznany gatunek, top łowisko: Bez łowiska",
        ).forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun pdfForARangeHoldsOnlyTheCatchesInIt() {
        seed {
            (1..14).forEach { day -> saveCatch(CatchInput(species = "Okoń", timestamp = millis("2024-05-%02dT08:00".format(day)))) }
            saveCatch(CatchInput(species = "Leszcz", timestamp = millis("2024-04-30T23:59")))
            saveCatch(CatchInput(species = "Leszcz", timestamp = millis("2024-05-15T00:00")))
        }
        openStats()
        typeRange("2024-05-01", "2024-05-14")
        val pdf = output("raport.pdf")
        assertEquals("application/pdf", rule.answerPicker(Uri.fromFile(pdf)).type)
        rule.waitForText("PDF zapisany. W raporcie uwzględniono 14 połowów.")
        // 14 catches take two pages of the report.
        Loader.loadPDF(pdf).use { assertEquals(2, it.numberOfPages) }

        // Empty fields mean the whole period, so all 16 catches are counted.
        typeRange("", "")
        rule.answerPicker(Uri.fromFile(pdf))
        rule.waitForText("PDF zapisany. W raporcie uwzględniono 16 połowów.")
    }

    @Test
    fun aBadDateOrAnInvertedRangeShowsItsErrorAndExportsNothing() {
        seed { saveCatch(CatchInput(species = "Okoń", timestamp = millis("2024-05-01T08:00"))) }
        openStats()
        listOf(
            Triple("2024-13-01", "", "Niepoprawna data 'Od'. Użyj formatu yyyy-MM-dd."),
            Triple("", "31.05.2024", "Niepoprawna data 'Do'. Użyj formatu yyyy-MM-dd."),
            Triple("2024-06-01", "2024-05-01", "Data 'Od' nie może być późniejsza niż data 'Do'."),
        ).forEach { (from, to, error) ->
            typeRange(from, to)
            rule.onNodeWithText(error).assertExists()
            // nextStartedActivityForResult gives null when nothing was started, so no picker was
            // opened for an invalid range.
            assertNull(shadowOf(rule.activity).nextStartedActivityForResult)
        }
    }

    @Test
    fun backupZipHoldsTheDatabaseAndThePhotos() {
        seed { saveCatch(CatchInput(species = "Sum", timestamp = millis("2024-05-01T08:00"), newPhotoUri = pickedFile("sum.jpg", byteArrayOf(7, 8, 9)))) }
        openStats()
        rule.onNodeWithText("Kopia zapasowa").performScrollTo().performClick()
        val zip = output("kopia.zip")
        assertEquals("application/zip", rule.answerPicker(Uri.fromFile(zip)).type)
        rule.waitForText("Kopia zapasowa zapisana: baza danych i zdjęcia (1).")

        ZipFile(zip).use { archive ->
            val names = archive.entries().toList().map { it.name }
            // The database file is expected as the first entry.
            assertEquals("fishing-log.db", names[0])
            // Each later name is cut before "catch_" and "catch_photos/" is appended. So
            // "catch_photos/x.jpg" maps to "catch_photos/", while "img/x.jpg" would map to
            // "img/x.jpgcatch_photos/". The single expected value needs at least one photo entry,
            // and every photo entry must start with "catch_".
            assertEquals(listOf("catch_photos/"), names.drop(1).map { it.substringBefore("catch_") + "catch_photos/" }.distinct())
            assertArrayEquals(byteArrayOf(7, 8, 9), archive.getInputStream(archive.getEntry(names[1])).readBytes())
            // The database entry is written out to a file so SQLite can open it read-only and find
            // the seeded species.
            val copy = output("copy.db").apply { writeBytes(archive.getInputStream(archive.getEntry(names[0])).readBytes()) }
            SQLiteDatabase.openDatabase(copy.path, null, SQLiteDatabase.OPEN_READONLY).use { database ->
                database.rawQuery("SELECT species FROM catches", null).use { assertEquals("Sum", it.apply { moveToFirst() }.getString(0)) }
            }
        }
    }
}
