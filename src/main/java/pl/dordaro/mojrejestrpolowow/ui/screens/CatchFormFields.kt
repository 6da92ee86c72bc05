/*
 * Renders the input fields of a catch form: spot choice, species with quick-pick chips, length and
 * weight, date and time, and a released switch. The function keeps no state of its own. Every
 * value arrives as a parameter, and every edit leaves through the matching callback, so the caller
 * must store each value and pass it back before the change shows on screen. The children are
 * emitted without a wrapping container, so the caller's enclosing layout decides how they stack.
 */
package pl.dordaro.mojrejestrpolowow.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import pl.dordaro.mojrejestrpolowow.ui.FishingLogUiState

@Composable
internal fun CatchFormFields(
    uiState: FishingLogUiState,
    selectedSpotId: Long?,

    onSelectSpot: (Long) -> Unit,
    species: String,
    onSpeciesChange: (String) -> Unit,
    lengthText: String,
    onLengthChange: (String) -> Unit,
    weightText: String,
    onWeightChange: (String) -> Unit,
    dateText: String,
    onDateChange: (String) -> Unit,
    timeText: String,
    onTimeChange: (String) -> Unit,
    released: Boolean,
    onReleasedChange: (Boolean) -> Unit
) {
    // Only the spots list is read from uiState here; selectedSpotId and onSelectSpot are handed to
    // the dropdown unchanged.
    SpotDropdown(spots = uiState.spots, selectedSpotId = selectedSpotId, onSelect = onSelectSpot)
    OutlinedTextField(
        value = species,
        onValueChange = onSpeciesChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Gatunek") },
        singleLine = true
    )
    // Quick-pick chips for the common species
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Tapping a chip sends its name through onSpeciesChange, which replaces whatever text the
        // species field held.
        items(DefaultSpecies) { item ->
            AssistChip(
                onClick = { onSpeciesChange(item) },
                label = { Text(item) },
                colors = AssistChipDefaults.assistChipColors(
                    containerColor = if (species == item) {
                        MaterialTheme.colorScheme.primaryContainer
                    } else {
                        MaterialTheme.colorScheme.surface
                    }
                )
            )
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Both fields in this row use weight(1f), so they split the width equally. The decimal
        // keyboard is only a hint, and no filtering happens here, so any typed text reaches the
        // callback as is.
        OutlinedTextField(
            value = lengthText,
            onValueChange = onLengthChange,
            modifier = Modifier.weight(1f),
            label = { Text("Długość (cm)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true
        )
        OutlinedTextField(
            value = weightText,
            onValueChange = onWeightChange,
            modifier = Modifier.weight(1f),
            label = { Text("Waga (kg)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The date and time fields use the default keyboard. Their expected format appears only in
        // the label and is not checked in this function.
        OutlinedTextField(
            value = dateText,
            onValueChange = onDateChange,
            modifier = Modifier.weight(1f),
            label = { Text("Data (rrrr-mm-dd)") },
            singleLine = true
        )
        OutlinedTextField(
            value = timeText,
            onValueChange = onTimeChange,
            modifier = Modifier.weight(1f),
            label = { Text("Godzina (HH:MM)") },
            singleLine = true
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weighting the text column lets it take the leftover width, which keeps the switch pinned
        // to the row's end even for long captions.
        Column(modifier = Modifier.weight(1f)) {
            Text("Ryba wypuszczona", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
            Text(
                text = "Wyłącz, jeżeli została zabrana",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // The switch shows the released value it is given, and each toggle reports the new Boolean
        // through onReleasedChange.
        Switch(checked = released, onCheckedChange = onReleasedChange)
    }
}
