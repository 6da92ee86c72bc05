/*
 * Row type for fishing_spots; id 0 lets Room autogenerate the key, and both timestamps default to
 * the construction time in milliseconds.
 */
package pl.dordaro.mojrejestrpolowow.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "fishing_spots")
data class FishingSpotEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val name: String,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val note: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
)
