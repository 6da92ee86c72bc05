/*
 * Renders the stats screen's date-range inputs and two action buttons as a composable function
 * object that reads and writes state holders supplied by the caller. Typed dates stay raw text
 * until the PDF button is pressed. Then they are parsed and checked, and if accepted they are
 * stored as pending millis before the PDF save launcher starts. The backup button only launches
 * its own save launcher with a timestamped file name. Both buttons stay disabled while either the
 * backup or PDF flag is set, and any export message or error shows below them.
 */
package pl.dordaro.mojrejestrpolowow.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pl.dordaro.mojrejestrpolowow.util.DateTimeUtils

// Date range fields plus the backup and PDF export actions of the stats screen.
internal class StatsScreenActionsContent(
    private val fromDateText: MutableState<String>,
    private val toDateText: MutableState<String>,
    private val backupLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val exportMessage: MutableState<String?>,
    private val exportError: MutableState<String?>,
    private val pdfLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val isBackingUp: MutableState<Boolean>,
    private val isExportingPdf: MutableState<Boolean>,
    private val pendingPdfStartMillis: MutableState<Long?>,
    private val pendingPdfEndMillis: MutableState<Long?>
) : @Composable (() -> Unit) {

    /**
     * Compose reads every MutableState value used here, so a change to any of them recomposes this
     * content.
     */
    @Composable
    override fun invoke() {
        Text(
            text = "Daty wpisuj w formacie yyyy-MM-dd. Puste pola oznaczają cały zakres danych.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The raw text is kept unvalidated while typing; parsing happens only when the PDF
            // export is clicked.
            OutlinedTextField(
                value = fromDateText.value,
                onValueChange = { fromDateText.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("Od") },
                placeholder = { Text("yyyy-MM-dd") },
                singleLine = true
            )
            OutlinedTextField(
                value = toDateText.value,
                onValueChange = { toDateText.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("Do") },
                placeholder = { Text("yyyy-MM-dd") },
                singleLine = true
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Disabled while either operation runs, so a second save dialog cannot be opened over
            // one already in progress.
            OutlinedButton(
                modifier = Modifier.weight(1f),
                enabled = !isBackingUp.value && !isExportingPdf.value,
                onClick = {
                    backupLauncher.launch("backup_rejestr_polowow_${DateTimeUtils.fileTimestamp()}.zip")
                },
                content = BackupButtonContent(
                    isBackingUp = isBackingUp
                )
            )
            // Clearing the old message and error first means each click shows only the outcome of
            // this attempt.
            Button(
                modifier = Modifier.weight(1f),
                enabled = !isBackingUp.value && !isExportingPdf.value,
                onClick = {
                    exportMessage.value = null
                    exportError.value = null

                    val fromMillis = DateTimeUtils.parseDateStart(fromDateText.value)
                    val toMillis = DateTimeUtils.parseDateEnd(toDateText.value)

                    when {
                        // A blank field gives a null bound meaning an open range, so only a
                        // non-blank field that fails to parse counts as an error.
                        fromDateText.value.isNotBlank() && fromMillis == null -> {
                            exportError.value = "Niepoprawna data 'Od'. Użyj formatu yyyy-MM-dd."
                        }

                        // Checked after 'Od', so when both fields are bad only the 'Od' error is
                        // shown.
                        toDateText.value.isNotBlank() && toMillis == null -> {
                            exportError.value = "Niepoprawna data 'Do'. Użyj formatu yyyy-MM-dd."
                        }

                        // Applies only when both bounds parsed; for example 'Od' 2024-05-10 and
                        // 'Do' 2024-05-01 give a start later than the end and stop the export.
                        fromMillis != null && toMillis != null && fromMillis > toMillis -> {
                            exportError.value = "Data 'Od' nie może być późniejsza niż data 'Do'."
                        }

                        else -> {
                            // Either bound may be null here; both are stored before launching so
                            // the pending range is set when the PDF file is chosen.
                            pendingPdfStartMillis.value = fromMillis
                            pendingPdfEndMillis.value = toMillis
                            pdfLauncher.launch("statystyki_polowow_${DateTimeUtils.fileTimestamp()}.pdf")
                        }
                    }
                },
                content = PdfButtonContent(
                    isExportingPdf = isExportingPdf
                )
            )
        }
        // Set outside this class; a click clears it again.
        exportMessage.value?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.primary
            )
        }
        // Drawn in the error colour; the validation branches above are the only places here that
        // set it.
        exportError.value?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error
            )
        }
    }
}
