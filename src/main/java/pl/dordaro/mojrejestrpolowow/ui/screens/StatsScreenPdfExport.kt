/*
 * Runs the view model's stats PDF export for a date range, setting a busy flag and then either a
 * success or error message that the screen reads.
 */
package pl.dordaro.mojrejestrpolowow.ui.screens

import android.net.Uri

import androidx.compose.runtime.MutableState

import pl.dordaro.mojrejestrpolowow.ui.FishingLogViewModel

internal suspend fun runStatsPdfExport(
    isExportingPdf: MutableState<Boolean>,
    exportMessage: MutableState<String?>,
    exportError: MutableState<String?>,
    viewModel: FishingLogViewModel,
    uri: Uri,
    startDate: Long?,
    endDate: Long?,
) {
    isExportingPdf.value = true
    // Both messages are cleared first so a result from an earlier export is not shown alongside
    // this one.
    exportMessage.value = null
    exportError.value = null
    runCatching {
        viewModel.exportStatsPdf(uri, startDate, endDate)
    }.onSuccess { message ->
        exportMessage.value = message
    }.onFailure { error ->
        exportError.value = error.message ?: "Nie udało się wygenerować PDF."
    }
    // Reached after both success and failure, so the busy flag is always reset.
    isExportingPdf.value = false
}
