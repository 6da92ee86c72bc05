/*
 * Stores and reads fishing spots and catches through one database, exposing list and single-row
 * flows and running writes on the IO dispatcher. Saves work as upserts: an input with no id
 * inserts, an id with no matching row inserts with that id, and an existing row is copied with the
 * new fields so its createdAt survives. Before a catch row is written, a newly picked photo is
 * copied from its content Uri into a private catch_photos folder. Files in that folder are deleted
 * when a catch's photo is replaced or the catch is removed. Exports pass the context and database
 * on to helper objects.
 */
package pl.dordaro.mojrejestrpolowow.data

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.InputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import pl.dordaro.mojrejestrpolowow.util.BackupExporter
import pl.dordaro.mojrejestrpolowow.util.StatsPdfExporter

class FishingLogRepository(private val context: Context) {
    private val database = FishingLogDatabase.get(context)
    private val spotDao = database.fishingSpotDao()
    private val catchDao = database.catchDao()

    /**
     * These flows come straight from the DAOs. This class does not move the reads here, or in the
     * observe and get methods, to Dispatchers.IO.
     */
    val spots: Flow<List<FishingSpotEntity>> = spotDao.observeAll()
    val catches: Flow<List<CatchEntity>> = catchDao.observeAll()

    fun observeCatch(id: Long): Flow<CatchEntity?> = catchDao.observeById(id)

    fun observeSpot(id: Long): Flow<FishingSpotEntity?> = spotDao.observeById(id)

    suspend fun getCatch(id: Long): CatchEntity? = catchDao.getById(id)

    suspend fun getSpot(id: Long): FishingSpotEntity? = spotDao.getById(id)

    suspend fun saveSpot(input: SpotInput): Long = withContext(Dispatchers.IO) {
        // One timestamp fills both createdAt and updatedAt on insert, so a new row starts with
        // equal values.
        val now = System.currentTimeMillis()
        // With no id, the result is whatever spotDao.insert returns. With an id, input.id is
        // returned whether the row was inserted or updated.
        if (input.id == null) {
            spotDao.insert(
                FishingSpotEntity(
                    name = input.name.trim(),
                    latitude = input.latitude,
                    longitude = input.longitude,
                    note = input.note.trim(),
                    createdAt = now,
                    updatedAt = now
                )
            )
        } else {
            val current = spotDao.getById(input.id)
            if (current == null) {
                spotDao.insert(
                    FishingSpotEntity(
                        id = input.id,
                        name = input.name.trim(),
                        latitude = input.latitude,
                        longitude = input.longitude,
                        note = input.note.trim(),
                        createdAt = now,
                        updatedAt = now
                    )
                )
            } else {
                // copy keeps current.id and createdAt, so only the edited fields and updatedAt
                // change.
                spotDao.update(
                    current.copy(
                        name = input.name.trim(),
                        latitude = input.latitude,
                        longitude = input.longitude,
                        note = input.note.trim(),
                        updatedAt = now
                    )
                )
            }
            input.id
        }
    }

    suspend fun deleteSpot(spot: FishingSpotEntity) {
        withContext(Dispatchers.IO) {
            spotDao.delete(spot)
        }
    }

    suspend fun saveCatch(input: CatchInput): Long = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        // The copy runs before any database work. A null Uri, or a stream that cannot be opened,
        // leaves newPhotoPath null.
        val newPhotoPath = input.newPhotoUri?.let { copyPhotoToInternalStorage(it) }
        if (input.id == null) {
            catchDao.insert(
                CatchEntity(
                    spotId = input.spotId,
                    species = input.species.trim(),
                    lengthCm = input.lengthCm,
                    weightKg = input.weightKg,
                    timestamp = input.timestamp,
                    latitude = input.latitude,
                    longitude = input.longitude,
                    locationAccuracyMeters = input.locationAccuracyMeters,
                    photoPath = newPhotoPath ?: input.existingPhotoPath,
                    note = input.note.trim(),
                    released = input.released,
                    createdAt = now,
                    updatedAt = now
                )
            )
        } else {
            val current = catchDao.getById(input.id)
            if (current == null) {
                catchDao.insert(
                    CatchEntity(
                        id = input.id,
                        spotId = input.spotId,
                        species = input.species.trim(),
                        lengthCm = input.lengthCm,
                        weightKg = input.weightKg,
                        timestamp = input.timestamp,
                        latitude = input.latitude,
                        longitude = input.longitude,
                        locationAccuracyMeters = input.locationAccuracyMeters,
                        photoPath = newPhotoPath ?: input.existingPhotoPath,
                        note = input.note.trim(),
                        released = input.released,
                        createdAt = now,
                        updatedAt = now
                    )
                )
            } else {
                // Precedence is the freshly copied file, then the path the caller kept, then the
                // stored one. For example, with no new photo and a null existingPhotoPath,
                // current.photoPath is kept, so a null here never clears a photo.
                val newStoredPath = newPhotoPath ?: input.existingPhotoPath ?: current.photoPath
                // A replaced photo is removed from internal storage.
                if (newPhotoPath != null && current.photoPath != null && current.photoPath != newPhotoPath) {
                    // Example: stored catch_photos/a.jpg and new copy catch_photos/b.jpg, so a.jpg
                    // is deleted and b.jpg is saved in the row.
                    deleteFileIfInternal(current.photoPath)
                }
                catchDao.update(
                    current.copy(
                        spotId = input.spotId,
                        species = input.species.trim(),
                        lengthCm = input.lengthCm,
                        weightKg = input.weightKg,
                        timestamp = input.timestamp,
                        latitude = input.latitude,
                        longitude = input.longitude,
                        locationAccuracyMeters = input.locationAccuracyMeters,
                        photoPath = newStoredPath,
                        note = input.note.trim(),
                        released = input.released,
                        updatedAt = now
                    )
                )
            }
            input.id
        }
    }

    suspend fun deleteCatch(catchEntity: CatchEntity) {
        withContext(Dispatchers.IO) {
            // The photo file goes before the row. deleteFileIfInternal leaves paths outside
            // catch_photos untouched.
            catchEntity.photoPath?.let(::deleteFileIfInternal)
            catchDao.delete(catchEntity)
        }
    }

    /**
     * The returned String is whatever BackupExporter.export produces; it gets the whole database,
     * not the flows.
     */
    suspend fun exportBackup(uri: Uri): String = withContext(Dispatchers.IO) {
        BackupExporter.export(context, database, uri)
    }

    suspend fun exportStatsPdf(
        uri: Uri,
        catches: List<CatchWithSpot>,
        startMillis: Long?,
        endMillis: Long?
    ): String = withContext(Dispatchers.IO) {
        // The caller supplies the joined catches and the optional time bounds, which are passed
        // through unchanged.
        StatsPdfExporter.export(context, uri, catches, startMillis, endMillis)
    }

    private fun copyPhotoToInternalStorage(uri: Uri): String? {
        val resolver = context.contentResolver
        // mkdirs makes sure the folder exists before the output file is written.
        val photosDir = File(context.filesDir, "catch_photos").apply { mkdirs() }
        val type = resolver.getType(uri)
        // Only png and webp are recognised. Any other type, or a null one, gets the jpg extension.
        val extension = when (type) {
            "image/png" -> "png"
            "image/webp" -> "webp"
            else -> "jpg"
        }
        // The time plus a random UUID keeps two photos saved in the same millisecond from sharing
        // a name.
        val output = File(photosDir, "catch_${System.currentTimeMillis()}_${UUID.randomUUID()}.$extension")
        // When the stream is null, the method returns before the output is opened, so no empty
        // file is created.
        val input: InputStream = resolver.openInputStream(uri) ?: return null
        // use closes both streams even if copyTo throws. The exception still propagates out of
        // saveCatch.
        input.use { source ->
            output.outputStream().use { target -> source.copyTo(target) }
        }
        return output.absolutePath
    }

    // Deletes the file only if it lies inside the app's photo directory; errors are ignored.
    private fun deleteFileIfInternal(path: String) {
        runCatching {
            // canonicalFile resolves ".." segments and symlinks, so a path such as
            // catch_photos/../x is checked by its real location. Any IOException it throws is
            // swallowed by runCatching.
            val file = File(path).canonicalFile
            val photosDir = File(context.filesDir, "catch_photos").canonicalFile
            if (file.path.startsWith(photosDir.path)) file.delete()
        }
    }
}
