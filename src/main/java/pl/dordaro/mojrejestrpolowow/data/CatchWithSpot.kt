/*
 * Room result pairing a catch with the spot whose id equals its spotId, or null.
 */
package pl.dordaro.mojrejestrpolowow.data

import androidx.room.Embedded
import androidx.room.Relation

data class CatchWithSpot(
    @Embedded
    val `catch`: CatchEntity,
    @Relation(
        parentColumn = "spotId",
        entityColumn = "id",
    )
    val spot: FishingSpotEntity?,
)
