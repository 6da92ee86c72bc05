/*
 * Lists the catches from the UI state as clickable cards, under a header with an add button. Each
 * card shows the species, date and time, spot name, length and weight. A tap passes the catch's id
 * to onOpenCatchDetail. An empty list shows a hint above the empty list area.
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
import pl.dordaro.mojrejestrpolowow.data.CatchWithSpot
import pl.dordaro.mojrejestrpolowow.ui.FishingLogUiState
import pl.dordaro.mojrejestrpolowow.util.DateTimeUtils
import pl.dordaro.mojrejestrpolowow.util.FormatUtils

/**
 * The catches as the view model orders them, newest first.
 */
@Composable
fun CatchesScreen(
    state: FishingLogUiState,
    onAddCatch: () -> Unit,
    onOpenCatchDetail: (Long) -> Unit,
) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            ScreenHeader("Połowy")
            Button(onClick = onAddCatch) { Text("Dodaj połów") }
        }
        if (state.catches.isEmpty()) {
            Text("Nie masz jeszcze żadnych połowów. Dodaj pierwszy!", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keyed by catch id, so item state follows its catch when the list changes. Each id
            // must occur once, because LazyColumn rejects duplicate keys.
            items(state.catches, key = { it.catch.id }) { item ->
                CatchCard(item, Modifier.clickable { onOpenCatchDetail(item.catch.id) })
            }
        }
    }
}

@Composable
internal fun CatchCard(item: CatchWithSpot, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so the click area spans the full card.
    Card(modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            // A blank species shows a placeholder name.
            Text(item.catch.species.ifBlank { "Nieznany gatunek" }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            // A catch without a spot shows the no-spot label.
            Text("${DateTimeUtils.formatDateTime(item.catch.timestamp)} · ${item.spot?.name ?: "Bez łowiska"}")
            Text(
                "${FormatUtils.formatNumber(item.catch.lengthCm)} cm · ${FormatUtils.formatNumber(item.catch.weightKg, 2)} kg",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
