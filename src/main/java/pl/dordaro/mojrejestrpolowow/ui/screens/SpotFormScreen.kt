/*
 * Holds the form as local text state, fills it once from the stored spot when editing, and on save
 * validates and parses the text before handing a SpotInput to the view model. The GPS button sets
 * a loading flag and calls the location requester; its success callback fills both coordinate
 * fields, its error callback shows the message, and both clear the flag. Saving runs in a
 * coroutine and calls onBack only after saveSpot returns.
 */
package pl.dordaro.mojrejestrpolowow.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import pl.dordaro.mojrejestrpolowow.data.SpotInput
import pl.dordaro.mojrejestrpolowow.ui.FishingLogViewModel
import pl.dordaro.mojrejestrpolowow.ui.components.rememberLocationRequester

/**
 * A null spotId adds a new spot; an id edits the stored one.
 */
@Composable
fun SpotFormScreen(
    spotId: Long?,
    viewModel: FishingLogViewModel,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Each field starts empty; for an existing spot the effect below overwrites them once the row
    // is read.
    var name by remember { mutableStateOf("") }
    var latitudeText by remember { mutableStateOf("") }
    var longitudeText by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var isLoadingLocation by remember { mutableStateOf(false) }
    // Holds either a validation message or a location error; the last one set wins.
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(spotId) {
        // first() takes a single snapshot rather than collecting, so later database changes never
        // overwrite what the user is typing. A null id or a missing row returns and leaves the
        // fields blank.
        val stored = spotId?.let { viewModel.observeSpot(it).first() } ?: return@LaunchedEffect
        name = stored.name
        // A missing coordinate becomes empty text, which the save check accepts as "no
        // coordinate".
        latitudeText = stored.latitude?.toString().orEmpty()
        longitudeText = stored.longitude?.toString().orEmpty()
        note = stored.note
    }
    // Both callbacks clear isLoadingLocation, so the GPS button re-enables after success and after
    // failure alike.
    val requestLocation = rememberLocationRequester(
        viewModel = viewModel,
        onLocation = { point ->
            latitudeText = point.latitude.toString()
            longitudeText = point.longitude.toString()
            error = null
            isLoadingLocation = false
        },
        onError = { message ->
            error = message
            isLoadingLocation = false
        },
    )

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The title follows the same null-id rule as the save: null means a new spot.
        ScreenHeader(if (spotId == null) "Nowa miejscówka" else "Edycja miejscówki", onBack)
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Nazwa") },
            singleLine = true,
        )
        // weight(1f) on both fields splits the row evenly between latitude and longitude.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedTextField(
                value = latitudeText,
                onValueChange = { latitudeText = it },
                modifier = Modifier.weight(1f),
                label = { Text("Szerokość") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
            OutlinedTextField(
                value = longitudeText,
                onValueChange = { longitudeText = it },
                modifier = Modifier.weight(1f),
                label = { Text("Długość geogr.") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
        }
        // The button stays disabled while a request is pending, so repeated taps cannot start a
        // second location request.
        OutlinedButton(
            onClick = {
                isLoadingLocation = true
                requestLocation()
            },
            enabled = !isLoadingLocation,
        ) { Text("Pobierz GPS") }
        OutlinedTextField(
            value = note,
            onValueChange = { note = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Notatka") },
            minLines = 2,
        )
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The checks run in order and only the first failure is shown: a blank name is reported
        // even when a coordinate is also bad.
        Button(
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                val latitude = parseDecimal(latitudeText)
                val longitude = parseDecimal(longitudeText)
                error = when {
                    name.isBlank() -> "Podaj nazwę miejscówki."
                    // Blank text passes whatever the parse gives, but text such as "abc" that does
                    // not parse blocks the save.
                    latitudeText.isNotBlank() && latitude == null -> "Niepoprawna szerokość geograficzna."
                    longitudeText.isNotBlank() && longitude == null -> "Niepoprawna długość geograficzna."
                    else -> null
                }
                if (error == null) {
                    // onBack runs only after saveSpot returns, so the previous screen opens with
                    // the change already saved.
                    scope.launch {
                        viewModel.saveSpot(SpotInput(spotId, name, latitude, longitude, note))
                        onBack()
                    }
                }
            },
        ) { Text("Zapisz") }
    }
}
