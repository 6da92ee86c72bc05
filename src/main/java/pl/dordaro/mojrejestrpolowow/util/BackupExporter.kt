package pl.dordaro.mojrejestrpolowow.util

import android.content.Context
import android.net.Uri
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import pl.dordaro.mojrejestrpolowow.data.FishingLogDatabase

object BackupExporter {
    /**
     * Writes a zip with the database file and every photo in filesDir/catch_photos to uri.
     */
    fun export(context: Context, database: FishingLogDatabase, uri: Uri): String {
        val sqlite = database.openHelper.writableDatabase
        // The checkpoint moves the write-ahead log into the database file, so the copy holds
        // every saved row.
        sqlite.query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }
        val databaseFile = File(checkNotNull(sqlite.path))
        val photos = File(context.filesDir, "catch_photos").listFiles()?.filter { it.isFile }.orEmpty()
        val output = context.contentResolver.openOutputStream(uri)
            ?: error("Nie udało się otworzyć wybranego pliku kopii zapasowej.")
        ZipOutputStream(output).use { zip ->
            zip.putNextEntry(ZipEntry(databaseFile.name))
            databaseFile.inputStream().use { it.copyTo(zip) }
            photos.forEach { photo ->
                zip.putNextEntry(ZipEntry("catch_photos/${photo.name}"))
                photo.inputStream().use { it.copyTo(zip) }
            }
        }
        return "Kopia zapasowa zapisana: baza danych i zdjęcia (${photos.size})."
    }
}
