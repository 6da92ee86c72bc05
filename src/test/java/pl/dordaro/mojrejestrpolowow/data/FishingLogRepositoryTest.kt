/*
 * Tests the repository against a real SQLite database under Robolectric. The first test runs spots
 * and catches through a full cycle: save, read, edit, delete and observe. It checks text trimming,
 * list order, what happens to a catch when its spot goes, and re-emission of observed Flows. The
 * second test stamps a written file with version 2 and reopens it, so a file at that version must
 * load with its rows intact.
 */
package pl.dordaro.mojrejestrpolowow.data

import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.dordaro.mojrejestrpolowow.FreshAppRule
import pl.dordaro.mojrejestrpolowow.closeDatabase
import pl.dordaro.mojrejestrpolowow.repository

@RunWith(RobolectricTestRunner::class)
class FishingLogRepositoryTest {
    @get:Rule
    val app = FreshAppRule()

    @Test
    fun savesReadsEditsAndDeletesThroughTheDaos() = runBlocking {
        val repository = repository()
        // The stored row is expected to read "Zalew" and "pomost", so saveSpot trims both the name
        // and the note before it writes. It returns the new row id, which later calls use as the
        // key.
        val lake = repository.saveSpot(SpotInput(name = "  Zalew ", latitude = 52.1, longitude = 21.2, note = "pomost "))
        val river = repository.saveSpot(SpotInput(name = "bug"))
        // "bug" is expected before "Zalew". Insertion order would give the reverse, and so would
        // case-sensitive byte order, where "Z" sorts before "b".
        assertEquals(listOf("bug", "Zalew"), repository.spots.first().map { it.name })
        // createdAt and updatedAt are set when the row is saved and differ on every run, so both
        // are zeroed before the comparison.
        assertEquals(FishingSpotEntity(lake, "Zalew", 52.1, 21.2, "pomost", 0, 0), repository.getSpot(lake)!!.copy(createdAt = 0, updatedAt = 0))

        val pike = repository.saveCatch(
            CatchInput(
                spotId = lake, species = "Szczupak", lengthCm = 71.5, weightKg = 3.25, timestamp = 2_000,
                latitude = 52.1, longitude = 21.2, locationAccuracyMeters = 4.5f, note = "na gumę", released = false,
            )
        )
        val perch = repository.saveCatch(CatchInput(species = "Okoń", timestamp = 1_000))
        val stored = repository.catches.first()
        // Pike, with the later timestamp 2000, is expected ahead of perch at 1000.
        assertEquals(listOf(pike, perch), stored.map { it.id })
        assertEquals(
            CatchEntity(pike, lake, "Szczupak", 71.5, 3.25, 2_000, 52.1, 21.2, 4.5f, null, "na gumę", false, 0, 0),
            stored[0].copy(createdAt = 0, updatedAt = 0),
        )
        assertEquals(CatchEntity(perch, null, "Okoń", null, null, 1_000, createdAt = 0, updatedAt = 0), stored[1].copy(createdAt = 0, updatedAt = 0))

        // Passing an existing id makes saveSpot update that row instead of inserting a new one.
        // saveCatch works the same way on the next line.
        repository.saveSpot(SpotInput(id = river, name = "Narew"))
        repository.saveCatch(CatchInput(id = perch, spotId = river, species = "Okoń", lengthCm = 20.0, timestamp = 1_000))
        assertEquals("Narew", repository.getSpot(river)!!.name)
        assertEquals(river to 20.0, repository.getCatch(perch)!!.let { it.spotId to it.lengthCm })

        // Deleting the spot keeps its catch, but the catch's spotId is cleared to null.
        repository.deleteSpot(repository.getSpot(lake)!!)
        assertNull(repository.observeSpot(lake).first())
        assertNull(repository.getCatch(pike)!!.spotId)

        // The Flow emits again when the table changes: null once the row is gone.
        val watched = Channel<CatchEntity?>(Channel.UNLIMITED)
        // The collector runs on Dispatchers.IO so the runBlocking thread can keep issuing
        // repository calls. With the UNLIMITED channel, send never suspends.
        val watcher = launch(Dispatchers.IO) { repository.observeCatch(pike).collect { watched.send(it) } }
        // The first emission is the current row, before anything changes.
        assertEquals(pike, watched.receive()!!.id)
        repository.deleteCatch(repository.getCatch(pike)!!)
        assertNull(watched.receive())
        // collect never completes on its own, and runBlocking waits for its children, so the test
        // would hang without this cancel.
        watcher.cancel()
        assertEquals(listOf(perch), repository.catches.first().map { it.id })
    }

    @Test
    fun reopensAFileWrittenAtTheDeclaredSchemaVersion() = runBlocking {
        repository().saveSpot(SpotInput(name = "Zalew"))
        // closeDatabase gives a nullable handle. The !! makes the test fail at once if no database
        // was open.
        val path = closeDatabase()!!.path
        // The file's user_version is set to 2 through plain SQLite, and use closes it before the
        // repository opens it again.
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use { it.version = 2 }
        // A new repository() call opens the file again, and the spot written before the version
        // change must still be read.
        assertEquals(listOf("Zalew"), repository().spots.first().map { it.name })
    }
}
