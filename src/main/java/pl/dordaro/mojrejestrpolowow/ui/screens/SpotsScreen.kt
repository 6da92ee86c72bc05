/*
 * Counts catches per spot once per recomposition from the shared state, then draws a header row
 * with the add button, an empty-state line when there are no spots, and a lazy list of cards.
 * Tapping a card only passes the spot's id up, and the caller decides where to go.
 */
package pl.dordaro.mojrejestrpolowow.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pl.dordaro.mojrejestrpolowow.ui.FishingLogUiState
import pl.dordaro.mojrejestrpolowow.util.FormatUtils

/**
 * The spots as the view model orders them, by name, each with its number of catches.
 */
@Composable
fun SpotsScreen(
    state: FishingLogUiState,
    onAddSpot: () -> Unit,
    onOpenSpotDetail: (Long) -> Unit,
) {
    // Builds a map from spotId to count, e.g. three catches at spot 4 give {4=3}. Catches without
    // a spot fall under the null key, which no card looks up.
    val catchCounts = state.catches.groupingBy { it.catch.spotId }.eachCount()
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            ScreenHeader("Miejscówki")
            Button(onClick = onAddSpot) { Text("Dodaj miejscówkę") }
        }
        // The message is drawn above the LazyColumn, which stays in place but has no items.
        if (state.spots.isEmpty()) {
            Text("Nie masz jeszcze żadnych miejscówek.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by id keeps each item's state tied to its spot when the list reorders or
            // changes.
            items(state.spots, key = { it.id }) { spot ->
                Card(Modifier.fillMaxWidth().clickable { onOpenSpotDetail(spot.id) }) {
                    Column(Modifier.padding(12.dp)) {
                        Text(spot.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                        // Spots absent from the map have no catches and show 0.
                        Text("Połowy: ${catchCounts[spot.id] ?: 0}")
                        Text(
                            FormatUtils.formatCoordinates(spot.latitude, spot.longitude),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}
