/*
 * Carries one month's catch summary: the year and month with a display label, totals, a nullable
 * top species and spot pair, and best records.
 */
package pl.dordaro.mojrejestrpolowow.ui

import pl.dordaro.mojrejestrpolowow.data.CatchWithSpot

data class FishingLogMonthStats(
    val year: Int,
    val month: Int,
    val label: String,
    val totalCatches: Int,
    val releasedCount: Int,
    val keptCount: Int,
    val topSpecies: Pair<String, Int>?,
    val topSpot: Pair<String, Int>?,
    val bestLength: CatchWithSpot?,
    val bestWeight: CatchWithSpot?,
)
