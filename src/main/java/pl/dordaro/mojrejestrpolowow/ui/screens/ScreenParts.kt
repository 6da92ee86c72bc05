/*
 * Stateless building blocks reused by the screens here; each draws only from its parameters and
 * reports clicks through the callbacks it is given, so the caller owns all state.
 */
package pl.dordaro.mojrejestrpolowow.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight

// Parts shared by the screens: a title row, a label with its value and the delete confirmation.

@Composable
internal fun ScreenHeader(title: String, onBack: (() -> Unit)? = null) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The back arrow appears only when a callback is passed, so list screens such as
        // SpotsScreen call this without one and get a bare title.
        onBack?.let {
            IconButton(onClick = it) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Wstecz")
            }
        }
        Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
internal fun LabeledValue(label: String, value: String) {
    Column {
        // The label sits above the value in the muted onSurfaceVariant colour, so values stand out
        // in read-only detail lists.
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
internal fun ConfirmDeleteDialog(text: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside or pressing back calls the same onDismiss as the "Anuluj" button, so callers
    // reset their flag in one place.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Usunąć?") },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Usuń") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Anuluj") } },
    )
}
