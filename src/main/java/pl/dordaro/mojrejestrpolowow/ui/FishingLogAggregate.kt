/*
 * Holds the catch totals, species and spot counts as name/count pairs, and nullable longest and
 * heaviest catch records.
 */
package pl.dordaro.mojrejestrpolowow.ui

import pl.dordaro.mojrejestrpolowow.data.CatchWithSpot

internal data class FishingLogAggregate(
    val totalCatches: Int,
    val releasedCount: Int,
    val keptCount: Int,
    val speciesCounts: List<Pair<String, Int>>,
    val spotCounts: List<Pair<String, Int>>,
    val bestLength: CatchWithSpot?,
    val bestWeight: CatchWithSpot?,
)
