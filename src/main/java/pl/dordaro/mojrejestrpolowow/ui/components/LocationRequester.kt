/*
 * Builds a remembered action that fetches the current location through the view model, first
 * asking for fine and coarse location permission when the view model reports it is missing.
 * Whether permission already exists or is granted now, a coroutine fetches the location and passes
 * it to onLocation, or passes a message to onError on null; a refusal reports that the entry can
 * be saved without GPS.
 */
package pl.dordaro.mojrejestrpolowow.ui.components

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pl.dordaro.mojrejestrpolowow.location.LocationPoint
import pl.dordaro.mojrejestrpolowow.ui.FishingLogViewModel

@Composable
fun rememberLocationRequester(
    viewModel: FishingLogViewModel,
    onLocation: (LocationPoint) -> Unit,
    onError: (String) -> Unit
): () -> Unit {
    val scope = rememberCoroutineScope()
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val granted = result[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
            result[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        if (granted) {
            // The scope comes from rememberCoroutineScope, so leaving the composition cancels a
            // pending fetch.
            scope.launch {
                val location = viewModel.getCurrentLocation()
                if (location == null) onError("Nie udało się pobrać lokalizacji. Sprawdź GPS i usługi lokalizacji w telefonie.") else onLocation(location)
            }
        } else {
            onError("Brak zgody na lokalizację. Możesz zapisać wpis bez GPS.")
        }
    }

    // Keying on the callbacks rebuilds the action when they change, so it never calls stale ones.
    return remember(viewModel, scope, onError, onLocation, launcher) {
        {
            if (viewModel.hasLocationPermission()) {
                scope.launch {
                    val location = viewModel.getCurrentLocation()
                    if (location == null) onError("Nie udało się pobrać lokalizacji. Sprawdź GPS i usługi lokalizacji w telefonie.") else onLocation(location)
                }
            } else {
                // The result arrives later in the launcher callback above, not here.
                launcher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            }
        }
    }
}
