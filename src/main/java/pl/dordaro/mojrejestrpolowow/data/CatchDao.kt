/*
 * Room access to the catches table: the Flow queries emit again whenever the table changes, while
 * the suspend methods do one-off reads and writes.
 */
package pl.dordaro.mojrejestrpolowow.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface CatchDao {
    /**
     * Newest catch first.
     */
    @Query("SELECT * FROM catches ORDER BY timestamp DESC")
    fun observeAll(): Flow<List<CatchEntity>>

    /**
     * Emits null while no row has this id, such as after a delete.
     */
    @Query("SELECT * FROM catches WHERE id = :id")
    fun observeById(id: Long): Flow<CatchEntity?>

    @Query("SELECT * FROM catches WHERE id = :id")
    suspend fun getById(id: Long): CatchEntity?

    @Insert
    suspend fun insert(catchEntity: CatchEntity): Long

    @Update
    suspend fun update(catchEntity: CatchEntity)

    @Delete
    suspend fun delete(catchEntity: CatchEntity)
}
