/*
 * One catch stored as a row of the catches table; with id 0, Room assigns the key on insert.
 */
package pl.dordaro.mojrejestrpolowow.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * createdAt and updatedAt default to the clock when the object is built, so rebuilding a row
 * without passing createdAt would overwrite it.
 */
@Entity(tableName = "catches")
data class CatchEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val spotId: Long? = null,
    val species: String,
    val lengthCm: Double? = null,
    val weightKg: Double? = null,
    val timestamp: Long,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val locationAccuracyMeters: Float? = null,
    val photoPath: String? = null,
    val note: String = "",
    val released: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
)
