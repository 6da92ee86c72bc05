/*
 * Shows one spot by id, listening to the view model's flow for that row, and lists the catches
 * from the shared state whose spotId matches it. Edit passes the id up, the map button opens a map
 * app, and delete first raises a confirmation dialog. On confirm a coroutine calls deleteSpot and
 * only after it returns calls onDeleted, so the caller navigates away after the delete has run.
 */
package pl.dordaro.mojrejestrpolowow.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import pl.dordaro.mojrejestrpolowow.data.FishingSpotEntity
import pl.dordaro.mojrejestrpolowow.ui.FishingLogUiState
import pl.dordaro.mojrejestrpolowow.ui.FishingLogViewModel
import pl.dordaro.mojrejestrpolowow.util.FormatUtils
import pl.dordaro.mojrejestrpolowow.util.MapUtils

@Composable
fun SpotDetailScreen(
    spotId: Long,
    state: FishingLogUiState,
    viewModel: FishingLogViewModel,
    onBack: () -> Unit,
    onEdit: (Long) -> Unit,
    onDeleted: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // As on the catch detail, the first value says whether the database has answered yet.
    val loaded by produceState<Pair<Boolean, FishingSpotEntity?>>(false to null, spotId) {
        viewModel.observeSpot(spotId).collect { value = true to it }
    }
    var confirmDelete by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Until the first emission the pair is (false, null), so only the generic header title is
        // shown.
        val spot = loaded.second
        ScreenHeader(spot?.name ?: "Miejscówka", onBack)
        if (spot == null) {
            // Before the database answers nothing is drawn, so a slow load never flashes the
            // "missing" message. The return skips the rest of the column for a null spot.
            if (loaded.first) Text("Ta miejscówka nie istnieje, mogła zostać usunięta.")
            return@Column
        }
        LabeledValue("Współrzędne", FormatUtils.formatCoordinates(spot.latitude, spot.longitude))
        if (spot.note.isNotBlank()) LabeledValue("Notatka", spot.note)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Enabled only with both coordinates. openPoint also returns early without them, so a
            // disabled state is never the only guard.
            OutlinedButton(
                onClick = { MapUtils.openPoint(context, spot.latitude, spot.longitude, spot.name) },
                enabled = spot.latitude != null && spot.longitude != null,
            ) { Text("Pokaż na mapie") }
            OutlinedButton(onClick = { onEdit(spot.id) }) { Text("Edytuj") }
            Button(onClick = { confirmDelete = true }) { Text("Usuń") }
        }
        // Recomputed on every recomposition from the shared catch list, so new or removed catches
        // show up without a separate query. Catches with no spot never match.
        val spotCatches = state.catches.filter { it.catch.spotId == spot.id }
        Text("Połowy w tym miejscu: ${spotCatches.size}", style = MaterialTheme.typography.titleMedium)
        spotCatches.forEach { CatchCard(it) }
        if (confirmDelete) {
            ConfirmDeleteDialog(
                text = "Miejscówka zostanie usunięta. Jej połowy zostaną, bez przypisanego łowiska.",
                onConfirm = {
                    confirmDelete = false
                    scope.launch {
                        viewModel.deleteSpot(spot)
                        onDeleted()
                    }
                },
                onDismiss = { confirmDelete = false },
            )
        }
    }
}
