/*
 * Shows one stored catch, read live from the view model. Its spot name is taken from the UI
 * state's spot list and its photo is decoded from the stored file path. Buttons open the catch's
 * point on a map, edit it or delete it. Until the database answers, only the header appears; once
 * it answers with no row, a message replaces the details. Deleting asks for confirmation first.
 */
package pl.dordaro.mojrejestrpolowow.ui.screens

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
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
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import pl.dordaro.mojrejestrpolowow.data.CatchEntity
import pl.dordaro.mojrejestrpolowow.ui.FishingLogUiState
import pl.dordaro.mojrejestrpolowow.ui.FishingLogViewModel
import pl.dordaro.mojrejestrpolowow.util.DateTimeUtils
import pl.dordaro.mojrejestrpolowow.util.FormatUtils
import pl.dordaro.mojrejestrpolowow.util.MapUtils

@Composable
fun CatchDetailScreen(
    catchId: Long,
    state: FishingLogUiState,
    viewModel: FishingLogViewModel,
    onBack: () -> Unit,
    onEdit: (Long) -> Unit,
    onDeleted: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The first value says whether the database has answered yet, so a catch still loading is not
    // taken for a deleted one.
    val loaded by produceState<Pair<Boolean, CatchEntity?>>(false to null, catchId) {
        // Each emission marks the state as loaded, and a null emission means no row has this id.
        // produceState restarts the collection when catchId changes.
        viewModel.observeCatch(catchId).collect { value = true to it }
    }
    var confirmDelete by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ScreenHeader("Połów", onBack)
        val catchEntity = loaded.second
        // Before the first answer the column ends after the header with no text; return@Column
        // leaves only this content block.
        if (catchEntity == null) {
            if (loaded.first) Text("Ten połów nie istnieje, mógł zostać usunięty.")
            return@Column
        }
        val species = catchEntity.species.ifBlank { "Nieznany gatunek" }
        LabeledValue("Gatunek", species)
        LabeledValue("Data", DateTimeUtils.formatDateTime(catchEntity.timestamp))
        // A null spotId and an id missing from state.spots both show the no-spot label.
        LabeledValue("Łowisko", state.spots.firstOrNull { it.id == catchEntity.spotId }?.name ?: "Bez łowiska")
        LabeledValue("Długość", "${FormatUtils.formatNumber(catchEntity.lengthCm)} cm")
        LabeledValue("Waga", "${FormatUtils.formatNumber(catchEntity.weightKg, 2)} kg")
        LabeledValue("Ryba", if (catchEntity.released) "wypuszczona" else "zabrana")
        LabeledValue(
            "GPS",
            FormatUtils.formatCoordinates(catchEntity.latitude, catchEntity.longitude) + " (" +
                FormatUtils.formatAccuracy(catchEntity.locationAccuracyMeters) + ")",
        )
        if (catchEntity.note.isNotBlank()) LabeledValue("Notatka", catchEntity.note)
        // Keyed on the path, so the file is decoded once per path rather than on every
        // recomposition. A file that BitmapFactory cannot decode gives null, and then no image is
        // shown.
        val photo = remember(catchEntity.photoPath) { catchEntity.photoPath?.let { BitmapFactory.decodeFile(it) } }
        photo?.let {
            Image(it.asImageBitmap(), contentDescription = "Zdjęcie połowu", modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The map button is enabled only when both coordinates are stored.
            OutlinedButton(
                onClick = { MapUtils.openPoint(context, catchEntity.latitude, catchEntity.longitude, species) },
                enabled = catchEntity.latitude != null && catchEntity.longitude != null,
            ) { Text("Pokaż na mapie") }
            OutlinedButton(onClick = { onEdit(catchEntity.id) }) { Text("Edytuj") }
            Button(onClick = { confirmDelete = true }) { Text("Usuń") }
        }
        if (confirmDelete) {
            // The dialog closes before the delete starts, and onDeleted runs only after
            // deleteCatch returns.
            ConfirmDeleteDialog(
                text = "Połów zostanie usunięty razem ze zdjęciem.",
                onConfirm = {
                    confirmDelete = false
                    scope.launch {
                        viewModel.deleteCatch(catchEntity)
                        onDeleted()
                    }
                },
                onDismiss = { confirmDelete = false },
            )
        }
    }
}
