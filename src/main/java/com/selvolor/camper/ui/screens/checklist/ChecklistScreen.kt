/*
 * Renders the maintenance checklist in Compose from the view model's UI state, showing items
 * grouped by catalog category with a checkbox, hint, last-done date and an optional due-date line.
 * Checkbox taps go to `viewModel.toggleDone`. The date button only stores its item in
 * `duePickerItem`, and that non-null value is what makes the date picker dialog appear. Confirming
 * or clearing in the dialog calls `viewModel.setDueDate` and then resets `duePickerItem` to null,
 * which closes the dialog. Dates in the dialog are treated as UTC-midnight epoch milliseconds in
 * both directions, so a picked day does not shift with the device's time zone.
 */
package com.selvolor.camper.ui.screens.checklist

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvolor.camper.domain.checklist.ChecklistItemState
import com.selvolor.camper.domain.checklist.MaintenanceCatalog
import com.selvolor.camper.ui.checklist.ChecklistViewModel
import com.selvolor.camper.ui.checklist.toLocalDate
import com.selvolor.camper.ui.theme.AlignBad
import com.selvolor.camper.ui.theme.AlignOk
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * The default view model comes from a factory given the application context, and that context is
 * cast to `Application`.
 */
@Composable
fun ChecklistScreen(
    modifier: Modifier = Modifier,
    viewModel: ChecklistViewModel = viewModel(
        factory = ChecklistViewModel.Factory(LocalContext.current.applicationContext as Application),
    ),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Holds the item whose due date is being edited, and null means no dialog is open. It uses
    // `remember`, so it survives recomposition but not a configuration change.
    var duePickerItem by remember { mutableStateOf<ChecklistItemState?>(null) }
    // Remembered so the formatter is not rebuilt on every recomposition. It prints day, month and
    // four-digit year separated by dots.
    val dateFmt = remember { DateTimeFormatter.ofPattern("dd.MM.yyyy") }

    Column(
        modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        MaterialTheme.colorScheme.background,
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                    ),
                ),
            )
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        Text("Wartung & TÜV", style = MaterialTheme.typography.headlineMedium)
        Text(
            "${state.doneCount} von ${state.totalCount} erledigt",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(12.dp))

        // Headings follow the catalog order of first appearance, because `distinct` keeps the
        // first occurrence. For example, categories A, B, A, C become A, B, C.
        val categories = MaintenanceCatalog.items.map { it.category }.distinct()
        categories.forEach { category ->
            val items = state.items.filter { it.definition.category == category }
            // Skips categories with no items in the current state, so no heading appears without
            // rows under it.
            if (items.isEmpty()) return@forEach
            Text(
                MaintenanceCatalog.categoryTitleDe(category),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(top = 8.dp, bottom = 6.dp),
            )
            items.forEach { item ->
                ChecklistRow(
                    item = item,
                    dateFmt = dateFmt,
                    onToggle = { viewModel.toggleDone(item) },
                    onPickDue = { duePickerItem = item },
                )
                Spacer(Modifier.height(6.dp))
            }
        }

        Spacer(Modifier.height(12.dp))
        Text(
            "Hinweis: Keine Rechtsberatung – Intervalle bitte nach Hersteller und nationalem Recht prüfen.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    // Copies the delegated state into a local value so the null check smart-casts for the dialog
    // body.
    val dueItem = duePickerItem
    if (dueItem != null) {
        // Starts from the saved due date, or else from today at UTC midnight, which matches the
        // UTC conversion used when the choice is confirmed.
        val initial = dueItem.dueEpochMs
            ?: LocalDate.now().atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
        // The dialog leaves composition whenever `duePickerItem` is null, so this state is created
        // fresh on each opening and picks up the current item's initial date.
        val pickerState = rememberDatePickerState(initialSelectedDateMillis = initial)
        DatePickerDialog(
            onDismissRequest = { duePickerItem = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        val millis = pickerState.selectedDateMillis
                        val date = millis?.let { Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() }
                        viewModel.setDueDate(dueItem, date)
                        duePickerItem = null
                    },
                ) { Text("Übernehmen") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        viewModel.setDueDate(dueItem, null)
                        duePickerItem = null
                    },
                ) { Text("Löschen") }
            },
        ) {
            DatePicker(state = pickerState)
        }
    }
}

@Composable
private fun ChecklistRow(
    item: ChecklistItemState,
    dateFmt: DateTimeFormatter,
    onToggle: () -> Unit,
    onPickDue: () -> Unit,
) {
    val due = item.dueEpochMs?.toLocalDate()
    // The label depends on the days from today until the due date. For example, -3 gives
    // "überfällig seit 3 T.", 0 gives "fällig heute", 20 gives "in 20 T.", and 45 shows only the
    // formatted date.
    val dueLabel = when {
        due == null -> null
        else -> ChronoUnit.DAYS.between(LocalDate.now(), due).let { days ->
            when {
                days < 0 -> "überfällig seit ${-days} T. (${due.format(dateFmt)})"
                days == 0L -> "fällig heute (${due.format(dateFmt)})"
                days <= 30 -> "in $days T. (${due.format(dateFmt)})"
                else -> due.format(dateFmt)
            }
        }
    }
    // Uses the same thresholds as the label. Overdue is full `AlignBad`, today through 30 days is
    // `AlignBad` at 85% alpha, and later dates are `AlignOk`.
    val dueColor = when {
        due == null -> MaterialTheme.colorScheme.onSurfaceVariant
        ChronoUnit.DAYS.between(LocalDate.now(), due) < 0 -> AlignBad
        ChronoUnit.DAYS.between(LocalDate.now(), due) <= 30 -> AlignBad.copy(alpha = 0.85f)
        else -> AlignOk
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.9f), RoundedCornerShape(14.dp))
            .padding(horizontal = 8.dp, vertical = 6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Ignores the new checked value and only calls `onToggle`, leaving the view model to
            // decide the resulting state.
            Checkbox(checked = item.done, onCheckedChange = { onToggle() })
            Column(Modifier.weight(1f)) {
                Text(
                    item.definition.title,
                    style = MaterialTheme.typography.titleSmall,
                    textDecoration = if (item.done) TextDecoration.LineThrough else null,
                )
                Text(
                    item.definition.hint,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The "Zuletzt" line is shown only when a last-done timestamp exists.
                item.lastDoneEpochMs?.let { ms ->
                    Text(
                        "Zuletzt: ${ms.toLocalDate().format(dateFmt)}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        // The due-date row appears only for definitions that support it. When no date is set,
        // `dueLabel` is null and the text falls back to a prompt.
        if (item.definition.supportsDueDate) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 48.dp, end = 8.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    dueLabel ?: "Fälligkeit setzen",
                    style = MaterialTheme.typography.labelMedium,
                    color = dueColor,
                )
                OutlinedButton(onClick = onPickDue) {
                    // The button reads "Datum" when no due date exists and "Ändern" when one is
                    // set.
                    Text(if (due == null) "Datum" else "Ändern")
                }
            }
        }
    }
}
