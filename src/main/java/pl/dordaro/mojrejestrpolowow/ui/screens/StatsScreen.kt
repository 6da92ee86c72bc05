/*
 * Draws totals, records, per-species, per-spot and per-month lines from the precomputed
 * state.stats, and draws the export section below them whether or not there are catches. Two
 * create-document launchers ask the system for a zip or a PDF destination. The chosen Uri starts a
 * coroutine that either runs the backup through the view model or hands the pending date range to
 * runStatsPdfExport. Flags and messages are kept as MutableState objects and passed by reference,
 * so the launchers, helpers and action content share one copy of each.
 */
package pl.dordaro.mojrejestrpolowow.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import pl.dordaro.mojrejestrpolowow.data.CatchWithSpot
import pl.dordaro.mojrejestrpolowow.ui.FishingLogUiState
import pl.dordaro.mojrejestrpolowow.ui.FishingLogViewModel
import pl.dordaro.mojrejestrpolowow.util.DateTimeUtils
import pl.dordaro.mojrejestrpolowow.util.FormatUtils

/**
 * Shows state.stats, then the date range with the backup and PDF export actions.
 */
@Composable
fun StatsScreen(
    state: FishingLogUiState,
    viewModel: FishingLogViewModel,
) {
    val scope = rememberCoroutineScope()
    // Kept as MutableState values instead of `by` delegates because they are passed as objects to
    // the action content and helpers.
    val fromDateText = remember { mutableStateOf("") }
    val toDateText = remember { mutableStateOf("") }
    val exportMessage = remember { mutableStateOf<String?>(null) }
    val exportError = remember { mutableStateOf<String?>(null) }
    val isBackingUp = remember { mutableStateOf(false) }
    val isExportingPdf = remember { mutableStateOf(false) }
    // Read only when the PDF destination comes back, so they hold whatever range was stored before
    // that moment.
    val pendingPdfStartMillis = remember { mutableStateOf<Long?>(null) }
    val pendingPdfEndMillis = remember { mutableStateOf<Long?>(null) }
    // The callback gets a null Uri when the user cancels the picker, and then nothing runs.
    val backupLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri: Uri? ->
        if (uri != null) {
            scope.launch {
                // Earlier results are cleared first, so only the outcome of this backup is shown.
                isBackingUp.value = true
                exportMessage.value = null
                exportError.value = null
                // runCatching turns any thrown exception into an error text, using the fixed
                // Polish message when the exception has none.
                runCatching { viewModel.exportBackup(uri) }
                    .onSuccess { exportMessage.value = it }
                    .onFailure { exportError.value = it.message ?: "Nie udało się zapisać kopii zapasowej." }
                // runCatching does not rethrow, so the spinner flag is reset after success and
                // failure alike.
                isBackingUp.value = false
            }
        }
    }
    val pdfLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri: Uri? ->
        if (uri != null) {
            scope.launch {
                // The pending range values are read here at result time, not when the launcher was
                // created.
                runStatsPdfExport(
                    isExportingPdf, exportMessage, exportError, viewModel, uri,
                    pendingPdfStartMillis.value, pendingPdfEndMillis.value,
                )
            }
        }
    }
    val stats = state.stats
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        ScreenHeader("Statystyki")
        // With zero catches every statistic is hidden, but the export section below still appears.
        if (stats.totalCatches == 0) {
            Text("Brak połowów. Statystyki pojawią się po zapisaniu pierwszego.")
        } else {
            LabeledValue("Liczba połowów", stats.totalCatches.toString())
            LabeledValue("Wypuszczone / zabrane", "${stats.releasedCount} / ${stats.keptCount}")
            // Lengths use formatNumber's default one decimal, so 45.0 shows as "45,0 cm"; no best
            // catch shows "—".
            LabeledValue("Najdłuższa ryba", stats.bestLength?.let { "${catchLabel(it)}, ${FormatUtils.formatNumber(it.catch.lengthCm)} cm" } ?: "—")
            // Weights use two decimals, so 1.5 shows as "1,50 kg".
            LabeledValue("Najcięższa ryba", stats.bestWeight?.let { "${catchLabel(it)}, ${FormatUtils.formatNumber(it.catch.weightKg, 2)} kg" } ?: "—")
            LabeledValue("Ostatni połów", stats.latestCatch?.let { "${catchLabel(it)}, ${DateTimeUtils.formatDateTime(it.catch.timestamp)}" } ?: "—")
            SectionTitle("Gatunki")
            // Lines appear in the order stats.speciesCounts already has; no sorting happens here.
            stats.speciesCounts.forEach { (name, count) -> Text("$name: $count") }
            SectionTitle("Łowiska")
            stats.spotCounts.forEach { (name, count) -> Text("$name: $count") }
            SectionTitle("Lata i miesiące")
            stats.yearlyStats.forEach { year ->
                Text(
                    "${year.year}: ${year.totalCatches} połowów (wypuszczone ${year.releasedCount}, zabrane ${year.keptCount})",
                    fontWeight = FontWeight.SemiBold,
                )
                year.months.forEach { month ->
                    Text(
                        "${month.label}: ${month.totalCatches}, top gatunek: ${month.topSpecies?.first ?: "—"}, top łowisko: ${month.topSpot?.first ?: "—"}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        SectionTitle("Eksport")
        // The call returns composable content, and the trailing () draws it here inside the
        // column.
        StatsScreenActionsContent(
            fromDateText, toDateText, backupLauncher, exportMessage, exportError, pdfLauncher,
            isBackingUp, isExportingPdf, pendingPdfStartMillis, pendingPdfEndMillis,
        )()
    }
}

/**
 * Whitespace-only species also count as blank and get the fallback label.
 */
private fun catchLabel(item: CatchWithSpot): String = item.catch.species.ifBlank { "Nieznany gatunek" }

@Composable
private fun SectionTitle(text: String) {
    // Same style for every heading on the screen, so section breaks look alike.
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
}

// Content of the PDF export button: its label, or a small spinner while the export runs.
internal fun PdfButtonContent(isExportingPdf: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    if (isExportingPdf.value) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text("Eksport PDF")
}

// Content of the backup button: its label, or a small spinner while the backup is written.
internal fun BackupButtonContent(isBackingUp: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    if (isBackingUp.value) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text("Kopia zapasowa")
}
