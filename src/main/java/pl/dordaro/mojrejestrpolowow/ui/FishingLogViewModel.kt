/*
 * Joins the repository's spot and catch streams into one UI state with stats, and passes saves,
 * deletes, exports and location calls on to the repository and location provider. Catches are
 * matched to spots only in that state flow, and the PDF export reads its latest value instead of
 * querying again.
 */
package pl.dordaro.mojrejestrpolowow.ui

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

import pl.dordaro.mojrejestrpolowow.data.CatchEntity
import pl.dordaro.mojrejestrpolowow.data.CatchInput
import pl.dordaro.mojrejestrpolowow.data.CatchWithSpot
import pl.dordaro.mojrejestrpolowow.data.FishingLogRepository
import pl.dordaro.mojrejestrpolowow.data.FishingSpotEntity
import pl.dordaro.mojrejestrpolowow.data.SpotInput
import pl.dordaro.mojrejestrpolowow.location.LocationPoint
import pl.dordaro.mojrejestrpolowow.location.LocationProvider

class FishingLogViewModel(
    application: Application,
) : AndroidViewModel(application) {
    private val repository = FishingLogRepository(application)
    private val locationProvider = LocationProvider(application)

    val uiState: StateFlow<FishingLogUiState> = combine(repository.spots, repository.catches) { spots, catches ->
        val spotsById = spots.associateBy { it.id }
        val catchesWithSpots = catches.map { catch ->
            CatchWithSpot(
                catch = catch,
                spot = catch.spotId?.let { spotsById[it] },
            )
        }
        FishingLogUiState(
            spots = spots,
            catches = catchesWithSpots,
            stats = FishingLogStats.from(catchesWithSpots),
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = FishingLogUiState(),
    )

    fun observeCatch(id: Long): Flow<CatchEntity?> = repository.observeCatch(id)

    fun observeSpot(id: Long): Flow<FishingSpotEntity?> = repository.observeSpot(id)

    suspend fun getCurrentLocation(): LocationPoint? = locationProvider.getCurrentLocation()

    fun hasLocationPermission(): Boolean = locationProvider.hasLocationPermission()

    suspend fun saveCatch(input: CatchInput): Long = repository.saveCatch(input)

    suspend fun deleteCatch(catchEntity: CatchEntity) {
        repository.deleteCatch(catchEntity)
    }

    suspend fun saveSpot(input: SpotInput): Long = repository.saveSpot(input)

    suspend fun deleteSpot(spot: FishingSpotEntity) {
        repository.deleteSpot(spot)
    }

    suspend fun exportBackup(uri: Uri): String = repository.exportBackup(uri)

    /**
     * Uses the catches held in uiState, so before anything has collected it, this is the empty
     * initial list.
     */
    suspend fun exportStatsPdf(
        uri: Uri,
        startMillis: Long?,
        endMillis: Long?,
    ): String = repository.exportStatsPdf(uri, uiState.value.catches, startMillis, endMillis)
}
