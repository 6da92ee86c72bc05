/*
 * Edits one catch, with every field held in remembered state. With an id, the fields are filled
 * from the stored catch; otherwise they start at the current date and time. A location requester's
 * callbacks write the coordinates, and the nearest saved spot is recomputed from them. On save,
 * the length, weight, date and time text is checked and the first problem is shown. Only valid
 * input is sent to the view model as a CatchInput, after which the screen goes back.
 */
package pl.dordaro.mojrejestrpolowow.ui.screens

import android.location.Location
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import pl.dordaro.mojrejestrpolowow.data.CatchInput
import pl.dordaro.mojrejestrpolowow.data.FishingSpotEntity
import pl.dordaro.mojrejestrpolowow.ui.FishingLogUiState
import pl.dordaro.mojrejestrpolowow.ui.FishingLogViewModel
import pl.dordaro.mojrejestrpolowow.ui.components.rememberLocationRequester
import pl.dordaro.mojrejestrpolowow.util.DateTimeUtils

// Species offered as quick-pick chips under the species field.
internal val DefaultSpecies = listOf("Szczupak", "Okoń", "Sandacz", "Karp", "Leszcz", "Płoć", "Lin", "Sum", "Pstrąg")

/**
 * A null catchId adds a new catch; an id edits the stored one, whose fields are filled in once it
 * is read.
 */
@Composable
fun CatchFormScreen(
    catchId: Long?,
    state: FishingLogUiState,
    viewModel: FishingLogViewModel,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once, so the default date and time come from the same instant and do not move on
    // recomposition.
    val now = remember { System.currentTimeMillis() }
    // These holders stay MutableState objects, not delegates, because they are passed as objects
    // to the location section below.
    val selectedSpotId = remember { mutableStateOf<Long?>(null) }
    val species = remember { mutableStateOf("") }
    val latitude = remember { mutableStateOf<Double?>(null) }
    val longitude = remember { mutableStateOf<Double?>(null) }
    val accuracy = remember { mutableStateOf<Float?>(null) }
    val isLoadingLocation = remember { mutableStateOf(false) }
    var lengthText by remember { mutableStateOf("") }
    var weightText by remember { mutableStateOf("") }
    var dateText by remember { mutableStateOf(DateTimeUtils.formatDate(now)) }
    var timeText by remember { mutableStateOf(DateTimeUtils.formatTime(now)) }
    // A new catch starts as released.
    var released by remember { mutableStateOf(true) }
    var note by remember { mutableStateOf("") }
    var existingPhotoPath by remember { mutableStateOf<String?>(null) }
    var newPhotoUri by remember { mutableStateOf<Uri?>(null) }
    var locationError by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(catchId) {
        // first() takes a single value, so later database changes never overwrite what the user
        // typed. A null catchId and a missing row both leave the defaults.
        val stored = catchId?.let { viewModel.observeCatch(it).first() } ?: return@LaunchedEffect
        selectedSpotId.value = stored.spotId
        species.value = stored.species
        // The number is shown with a dot: 45.5 becomes "45.5" and 45.0 becomes "45.0", and
        // parseDecimal reads either back unchanged.
        lengthText = stored.lengthCm?.toString().orEmpty()
        weightText = stored.weightKg?.toString().orEmpty()
        dateText = DateTimeUtils.formatDate(stored.timestamp)
        timeText = DateTimeUtils.formatTime(stored.timestamp)
        released = stored.released
        note = stored.note
        latitude.value = stored.latitude
        longitude.value = stored.longitude
        accuracy.value = stored.locationAccuracyMeters
        // Kept so that saving without picking a new photo carries the stored path into CatchInput.
        existingPhotoPath = stored.photoPath
    }

    // Both callbacks clear the loading flag, so a failure also ends the loading state.
    val requestLocation = rememberLocationRequester(
        viewModel = viewModel,
        onLocation = { point ->
            latitude.value = point.latitude
            longitude.value = point.longitude
            accuracy.value = point.accuracyMeters
            locationError = null
            isLoadingLocation.value = false
        },
        onError = { message ->
            locationError = message
            isLoadingLocation.value = false
        },
    )
    // A null uri, as from a cancelled pick, keeps any earlier choice.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) newPhotoUri = uri
    }
    // Recomputed only when a coordinate or the spot list changes.
    val nearestSpot = remember(latitude.value, longitude.value, state.spots) {
        nearestSpot(latitude.value, longitude.value, state.spots)
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ScreenHeader(if (catchId == null) "Nowy połów" else "Edycja połowu", onBack)
        CatchFormFields(
            uiState = state,
            selectedSpotId = selectedSpotId.value,
            onSelectSpot = { selectedSpotId.value = it },
            species = species.value,
            onSpeciesChange = { species.value = it },
            lengthText = lengthText,
            onLengthChange = { lengthText = it },
            weightText = weightText,
            onWeightChange = { weightText = it },
            dateText = dateText,
            onDateChange = { dateText = it },
            timeText = timeText,
            onTimeChange = { timeText = it },
            released = released,
            onReleasedChange = { released = it },
        )
        // The call returns content that is invoked at once; it receives the same state holders
        // that the save button reads.
        CatchFormLocationContent(
            nearestSpot, latitude, longitude, accuracy, selectedSpotId, isLoadingLocation, requestLocation, context, species,
        )()
        locationError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        OutlinedTextField(
            value = note,
            onValueChange = { note = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Notatka") },
            minLines = 2,
        )
        OutlinedButton(onClick = { photoPicker.launch("image/*") }) {
            Text(if (newPhotoUri == null && existingPhotoPath == null) "Dodaj zdjęcie" else "Zmień zdjęcie")
        }
        if (newPhotoUri != null || existingPhotoPath != null) {
            // A newly picked photo takes precedence over the stored one in this message.
            Text(if (newPhotoUri != null) "Wybrano nowe zdjęcie." else "Zdjęcie zapisane.")
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                val lengthCm = parseDecimal(lengthText)
                val weightKg = parseDecimal(weightText)
                val timestamp = DateTimeUtils.parseDateTime(dateText, timeText)
                error = when {
                    // Checks run in order and only the first failure is shown. A blank length or
                    // weight is allowed and saved as null, while text that does not parse is an
                    // error: "45,5" passes as 45.5, but "45 cm" fails.
                    lengthText.isNotBlank() && lengthCm == null -> "Niepoprawna długość. Wpisz liczbę, np. 45,5."
                    weightText.isNotBlank() && weightKg == null -> "Niepoprawna waga. Wpisz liczbę, np. 1,25."
                    // Date and time are parsed together, so a wrong value in either field gives
                    // this one message.
                    timestamp == null -> "Niepoprawna data lub godzina. Użyj formatu rrrr-mm-dd i HH:MM."
                    else -> null
                }
                if (timestamp != null && error == null) {
                    // onBack runs only after saveCatch returns.
                    scope.launch {
                        viewModel.saveCatch(
                            CatchInput(
                                id = catchId,
                                spotId = selectedSpotId.value,
                                species = species.value,
                                lengthCm = lengthCm,
                                weightKg = weightKg,
                                timestamp = timestamp,
                                latitude = latitude.value,
                                longitude = longitude.value,
                                locationAccuracyMeters = accuracy.value,
                                existingPhotoPath = existingPhotoPath,
                                newPhotoUri = newPhotoUri,
                                note = note,
                                released = released,
                            )
                        )
                        onBack()
                    }
                }
            },
        ) { Text("Zapisz") }
    }
}

/** Blank gives null; a comma works as the decimal point. */
internal fun parseDecimal(text: String): Double? = text.trim().replace(',', '.').toDoubleOrNull()

/** The spot with coordinates closest to the point, with its distance in meters. */
private fun nearestSpot(latitude: Double?, longitude: Double?, spots: List<FishingSpotEntity>): Pair<FishingSpotEntity, Double>? {
    // Without both coordinates there is no nearest spot. Spots lacking either coordinate are
    // skipped, and if none remain the result is null.
    if (latitude == null || longitude == null) return null
    // minByOrNull keeps the first of equally distant spots, in list order.
    return spots.mapNotNull { spot ->
        if (spot.latitude == null || spot.longitude == null) return@mapNotNull null
        val distance = FloatArray(1)
        // distanceBetween writes the distance in meters into the array's first slot.
        Location.distanceBetween(latitude, longitude, spot.latitude, spot.longitude, distance)
        spot to distance[0].toDouble()
    }.minByOrNull { it.second }
}

@Composable
internal fun SpotDropdown(spots: List<FishingSpotEntity>, selectedSpotId: Long?, onSelect: (Long) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { expanded = true }, modifier = Modifier.fillMaxWidth()) {
            // A null id and an id missing from the list both show the no-spot label.
            Text("Łowisko: " + (spots.firstOrNull { it.id == selectedSpotId }?.name ?: "Bez łowiska"))
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // With no spots, a single placeholder item only closes the menu.
            if (spots.isEmpty()) DropdownMenuItem(text = { Text("Brak zapisanych łowisk") }, onClick = { expanded = false })
            spots.forEach { spot ->
                DropdownMenuItem(text = { Text(spot.name) }, onClick = {
                    onSelect(spot.id)
                    expanded = false
                })
            }
        }
    }
}

// Content of the location section's map button.
@Composable
internal fun MapButtonContent() {
    // No description is given, because the text beside the icon names the button.
    Icon(Icons.Filled.Map, contentDescription = null)
    Text("Mapa")
}

// Content of the location section's button that clears the GPS point.
@Composable
internal fun ClearGpsButtonContent() {
    Text("Wyczyść GPS")
}

// Label of the chip that offers the nearest spot.
@Composable
internal fun spotChipLabel(spot: FishingSpotEntity, distance: Double) {
    // toInt truncates, so 149.9 m shows as 149 m.
    Text("Najbliżej: ${spot.name} (${distance.toInt()} m)")
}
