/*
 * Holds one year's catch summary with totals, released and kept counts, nullable String–Int pairs
 * for topSpecies and topSpot, best catches and months.
 */
package pl.dordaro.mojrejestrpolowow.ui

import pl.dordaro.mojrejestrpolowow.data.CatchWithSpot

data class FishingLogYearStats(
    val year: Int,
    val totalCatches: Int,
    val releasedCount: Int,
    val keptCount: Int,
    val topSpecies: Pair<String, Int>?,
    val topSpot: Pair<String, Int>?,
    val bestLength: CatchWithSpot?,
    val bestWeight: CatchWithSpot?,
    val months: List<FishingLogMonthStats>
)
