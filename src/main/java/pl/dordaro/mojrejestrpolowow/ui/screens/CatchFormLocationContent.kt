/*
 * Renders the GPS part of a catch form as a composable function object, reading and writing state
 * holders that the caller owns, so each change here recomposes both this content and the caller.
 * The coordinate line, the nearest-spot chip, the GPS button and the map button are always or
 * conditionally shown from that state. Tapping GPS raises the loading flag and hands off to
 * requestLocation. Clearing resets only the coordinates and accuracy, leaving the chosen spot and
 * the loading flag untouched.
 */
package pl.dordaro.mojrejestrpolowow.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pl.dordaro.mojrejestrpolowow.data.FishingSpotEntity
import pl.dordaro.mojrejestrpolowow.util.FormatUtils
import pl.dordaro.mojrejestrpolowow.util.MapUtils

internal class CatchFormLocationContent(
    private val nearestSpot: Pair<FishingSpotEntity, Double>?,
    private val latitude: MutableState<Double?>,
    private val longitude: MutableState<Double?>,
    private val accuracy: MutableState<Float?>,
    private val selectedSpotId: MutableState<Long?>,
    private val isLoadingLocation: MutableState<Boolean>,
    private val requestLocation: () -> Unit,
    private val context: Context,
    private val species: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = "GPS: " + FormatUtils.formatCoordinates(latitude.value, longitude.value) + " (" + FormatUtils.formatAccuracy(accuracy.value) + ")",
            style = MaterialTheme.typography.bodyMedium
        )
        // The chip appears only when a nearest spot was passed in; tapping it stores that spot's
        // id as the selection.
        nearestSpot?.let { (spot, distance) ->
            AssistChip(
                onClick = { selectedSpotId.value = spot.id },
                label = { spotChipLabel(spot, distance) }
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The flag is set before the callback, so the spinner shows and the button stays
            // disabled until something else resets the flag, which blocks repeated requests.
            Button(
                onClick = {
                    isLoadingLocation.value = true
                    requestLocation()
                },
                modifier = Modifier.weight(1f),
                enabled = !isLoadingLocation.value
            ) {
                if (isLoadingLocation.value) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Default.LocationOn, contentDescription = null)
                }
                Spacer(Modifier.size(8.dp))
                Text("Pobierz GPS")
            }
            // A blank or whitespace-only species falls back to the label "Połów" for the map
            // point.
            OutlinedButton(
                onClick = {
                    MapUtils.openPoint(
                        context,
                        latitude.value,
                        longitude.value,
                        species.value.ifBlank { "Połów" }
                    )
                },
                modifier = Modifier.weight(1f),
                enabled = latitude.value != null && longitude.value != null
            ) { MapButtonContent() }
        }
        // This uses OR while the map button needs both values, so with only latitude set the clear
        // button shows but the map button stays disabled.
        if (latitude.value != null || longitude.value != null) {
            TextButton(onClick = {
                latitude.value = null
                longitude.value = null
                accuracy.value = null
            }) { ClearGpsButtonContent() }
        }
    }
}
