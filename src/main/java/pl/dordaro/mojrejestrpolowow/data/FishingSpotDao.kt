/*
 * Room DAO for fishing_spots: suspend methods perform one-shot writes and lookups, while the Flow
 * methods emit again whenever the table changes.
 */
package pl.dordaro.mojrejestrpolowow.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface FishingSpotDao {
    /**
     * Returns the row id that SQLite generated for the new spot.
     */
    @Insert
    suspend fun insert(spot: FishingSpotEntity): Long

    @Update
    suspend fun update(spot: FishingSpotEntity)

    @Delete
    suspend fun delete(spot: FishingSpotEntity)

    @Query("SELECT * FROM fishing_spots ORDER BY name COLLATE NOCASE ASC")
    fun observeAll(): Flow<List<FishingSpotEntity>>

    @Query("SELECT * FROM fishing_spots WHERE id = :id")
    fun observeById(id: Long): Flow<FishingSpotEntity?>

    @Query("SELECT * FROM fishing_spots WHERE id = :id")
    suspend fun getById(id: Long): FishingSpotEntity?
}
