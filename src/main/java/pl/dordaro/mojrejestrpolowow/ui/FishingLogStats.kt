/*
 * Builds a statistics snapshot of a list of catches: overall totals, ranked counts per species and
 * per spot, the longest, heaviest and most recent catch, and a breakdown by year with nested
 * months. from() runs aggregate() on all catches, then on each year and each month, so every level
 * counts, names and orders catches the same way. Years and months are listed newest first. Year
 * and month entries keep only the top species and spot, while the overall stats keep the full
 * ranked lists.
 */
package pl.dordaro.mojrejestrpolowow.ui

import pl.dordaro.mojrejestrpolowow.data.CatchWithSpot
import pl.dordaro.mojrejestrpolowow.util.DateTimeUtils

/**
 * The defaults match what from(emptyList()) returns: zero counts, empty lists and null best and
 * latest catches.
 */
data class FishingLogStats(
    val totalCatches: Int = 0,
    val releasedCount: Int = 0,
    val keptCount: Int = 0,
    val speciesCounts: List<Pair<String, Int>> = emptyList(),
    val spotCounts: List<Pair<String, Int>> = emptyList(),
    val bestLength: CatchWithSpot? = null,
    val bestWeight: CatchWithSpot? = null,
    val latestCatch: CatchWithSpot? = null,
    val yearlyStats: List<FishingLogYearStats> = emptyList()
) {
    companion object {
        fun from(catches: List<CatchWithSpot>): FishingLogStats {
            val overall = catches.aggregate()
            // Sorting the year keys descending before mapping makes the list run newest first,
            // e.g. 2024, then 2023.
            val years = catches
                .groupBy { DateTimeUtils.yearMonth(it.catch.timestamp).year }
                .toSortedMap(compareByDescending { it })
                .map { (year, yearCatches) ->
                    val yearAgg = yearCatches.aggregate()
                    // Grouping by the full year-month value and sorting it descending puts later
                    // months first within each year.
                    val months = yearCatches
                        .groupBy { DateTimeUtils.yearMonth(it.catch.timestamp) }
                        .toSortedMap(compareByDescending { it })
                        .map { (yearMonth, monthCatches) ->
                            val monthAgg = monthCatches.aggregate()
                            // Each month group holds at least one catch, so the top species and
                            // spot taken by firstOrNull are present here.
                            FishingLogMonthStats(
                                yearMonth.year,
                                yearMonth.monthValue,
                                DateTimeUtils.monthLabel(yearMonth.year, yearMonth.monthValue),
                                monthAgg.totalCatches,
                                monthAgg.releasedCount,
                                monthAgg.keptCount,
                                monthAgg.speciesCounts.firstOrNull(),
                                monthAgg.spotCounts.firstOrNull(),
                                monthAgg.bestLength,
                                monthAgg.bestWeight
                            )
                        }
                    FishingLogYearStats(
                        year,
                        yearAgg.totalCatches,
                        yearAgg.releasedCount,
                        yearAgg.keptCount,
                        yearAgg.speciesCounts.firstOrNull(),
                        yearAgg.spotCounts.firstOrNull(),
                        yearAgg.bestLength,
                        yearAgg.bestWeight,
                        months
                    )
                }
            // maxByOrNull keeps the first catch in list order when two timestamps tie.
            return FishingLogStats(
                totalCatches = overall.totalCatches,
                releasedCount = overall.releasedCount,
                keptCount = overall.keptCount,
                speciesCounts = overall.speciesCounts,
                spotCounts = overall.spotCounts,
                bestLength = overall.bestLength,
                bestWeight = overall.bestWeight,
                latestCatch = catches.maxByOrNull { it.catch.timestamp },
                yearlyStats = years
            )
        }

        // Counts per species and spot are sorted by count descending, then by name.
        private fun List<CatchWithSpot>.aggregate(): FishingLogAggregate {
            // Empty or whitespace-only species all fall into one shared bucket. On equal counts,
            // e.g. Szczupak 3 and Okoń 3, Okoń comes first by name.
            val species = groupingBy { it.catch.species.ifBlank { "Nieznany gatunek" } }
                .eachCount()
                .toList()
                .sortedWith(compareByDescending<Pair<String, Int>> { it.second }.thenBy { it.first })
            // Catches with no spot are counted together under one fallback name.
            val spots = groupingBy { it.spot?.name ?: "Bez łowiska" }
                .eachCount()
                .toList()
                .sortedWith(compareByDescending<Pair<String, Int>> { it.second }.thenBy { it.first })
            // Released and kept are complements, so they always add up to size. Catches without a
            // value are filtered out before maxByOrNull, so the 0.0 fallback never competes. The
            // result is null only when no catch has that value.
            return FishingLogAggregate(
                size,
                count { it.catch.released },
                count { !it.catch.released },
                species,
                spots,
                filter { it.catch.lengthCm != null }
                    .maxByOrNull { it.catch.lengthCm ?: 0.0 },
                filter { it.catch.weightKg != null }
                    .maxByOrNull { it.catch.weightKg ?: 0.0 }
            )
        }
    }
}
