/*
 * Bundles spots, catches joined to their spots, and stats; its defaults form the empty state shown
 * before data arrives.
 */
package pl.dordaro.mojrejestrpolowow.ui

import pl.dordaro.mojrejestrpolowow.data.CatchWithSpot
import pl.dordaro.mojrejestrpolowow.data.FishingSpotEntity

data class FishingLogUiState(
    val spots: List<FishingSpotEntity> = emptyList(),
    val catches: List<CatchWithSpot> = emptyList(),
    val stats: FishingLogStats = FishingLogStats(),
)
