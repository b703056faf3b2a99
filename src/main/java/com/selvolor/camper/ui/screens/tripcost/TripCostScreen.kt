/*
 * Works out trip costs in two parts, both driven by TripCostViewModel's uiState. The top part is a
 * quick calculator: six text fields feed the view model's setters, and the card below shows the
 * result it computes. The lower part, TripPlanForm, keeps an add/edit form in local state for
 * drive and overnight segments, lists the view model's segments as SegmentCards with their costs
 * and shows the plan totals. The helpers at the end format euros, litres and plain numbers for
 * display and for prefilling the form.
 */
package com.selvolor.camper.ui.screens.tripcost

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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvolor.camper.domain.tripcost.TripSegment
import com.selvolor.camper.domain.tripcost.TripSegmentCost
import com.selvolor.camper.domain.tripcost.TripSegmentType
import com.selvolor.camper.ui.components.SectionHeader
import com.selvolor.camper.ui.tripcost.TripCostViewModel
import com.selvolor.camper.ui.tripcost.sanitizeDecimalInput
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The default view model is built by a factory given the Application from LocalContext's
 * applicationContext.
 */
@Composable
fun TripCostScreen(
    modifier: Modifier = Modifier,
    viewModel: TripCostViewModel = viewModel(
        factory = TripCostViewModel.Factory(LocalContext.current.applicationContext as Application),
    ),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // r holds the calculator's result, and each CostLine below reads one of its amounts.
    val r = state.result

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
        SectionHeader("Reisekosten", "Sprit, Stellplatz und Maut auf einen Blick.")
        Spacer(Modifier.height(12.dp))
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Every field goes through the view model's setter, which strips minus signs and
                // turns commas into points.
                FieldRow(
                    "Strecke (km)", state.distanceKm, viewModel::setDistance,
                    "Verbrauch (L/100 km)", state.consumption, viewModel::setConsumption,
                )
                // FieldRow always uses the decimal keyboard, so "Nächte" gets it too.
                FieldRow(
                    "Spritpreis (€/L)", state.fuelPrice, viewModel::setFuelPrice,
                    "Nächte", state.campNights, viewModel::setCampNights,
                )
                FieldRow(
                    "Preis pro Nacht (€)", state.campPrice, viewModel::setCampPrice,
                    "Maut (€)", state.toll, viewModel::setToll,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp)) {
                // Litres show one decimal and euros two, both with a German decimal comma.
                CostLine("Liter", liters(r.fuelLiters))
                CostLine("Sprit", euro(r.fuelEuro))
                CostLine("Camping", euro(r.campEuro))
                CostLine("Maut", euro(r.tollEuro))
                CostLine("Gesamt", euro(r.totalEuro), bold = true)
            }
        }
        // The plan below has its own "Plan leeren" button and is cleared through a separate call.
        OutlinedButton(onClick = viewModel::clearAll, modifier = Modifier.padding(top = 8.dp)) {
            Text("Alles löschen")
        }

        Spacer(Modifier.height(16.dp))
        SectionHeader("Reise planen", "Sprit je Fahrt mit Verbrauch und Spritpreis von oben.")
        Spacer(Modifier.height(8.dp))
        // The form gets the same view model, so both parts read one shared state.
        TripPlanForm(viewModel)
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * The add/edit form, the segment list in sortOrder and the plan totals. While a segment is being
 * edited, the form is prefilled with it and saving updates it in place.
 */
@Composable
private fun TripPlanForm(viewModel: TripCostViewModel) {
    // The same uiState is collected again here, now for the segments and plan totals.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The segment being edited, or null while the form adds a new one.
    var editing by remember { mutableStateOf<TripSegment?>(null) }
    // Type, texts and date are plain remember, so they reset on a configuration change.
    var type by remember { mutableStateOf(TripSegmentType.DRIVE) }
    var from by remember { mutableStateOf("") }
    var to by remember { mutableStateOf("") }
    var km by remember { mutableStateOf("") }
    var toll by remember { mutableStateOf("") }
    var place by remember { mutableStateOf("") }
    // An overnight defaults to today until a date is picked or an edit prefills one.
    var date by remember { mutableStateOf(LocalDate.now()) }
    var price by remember { mutableStateOf("") }
    var showDatePicker by remember { mutableStateOf(false) }
    // The formatter is also passed to each SegmentCard, so the form and the list show dates the
    // same way, such as "05.07.2025".
    val dateFmt = remember { DateTimeFormatter.ofPattern("dd.MM.yyyy") }

    // Clears editing and every field but not type, so the form stays on the kind last used.
    fun resetForm() {
        editing = null
        from = ""; to = ""; km = ""; toll = ""; place = ""; price = ""
        date = LocalDate.now()
    }

    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The type is fixed while a segment is edited, since an update keeps the segment's kind.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Taps are ignored while editing, so the chip only shows the segment's kind.
                FilterChip(
                    selected = type == TripSegmentType.DRIVE,
                    onClick = { if (editing == null) type = TripSegmentType.DRIVE },
                    label = { Text("Fahrt") },
                )
                FilterChip(
                    selected = type == TripSegmentType.OVERNIGHT,
                    onClick = { if (editing == null) type = TripSegmentType.OVERNIGHT },
                    label = { Text("Übernachtung") },
                )
            }
            // Only the chosen kind's fields are shown and sent, while the hidden fields keep their
            // values.
            if (type == TripSegmentType.DRIVE) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextInput("Von", from, { from = it }, Modifier.weight(1f), decimal = false)
                    TextInput("Nach", to, { to = it }, Modifier.weight(1f), decimal = false)
                }
                // Unlike the calculator fields, these values are cleaned here with
                // sanitizeDecimalInput as they are typed.
                FieldRow(
                    "km", km, { km = sanitizeDecimalInput(it) },
                    "Maut", toll, { toll = sanitizeDecimalInput(it) },
                )
            } else {
                TextInput("Ort", place, { place = it }, Modifier.fillMaxWidth(), decimal = false)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The button shows the current date and opens the picker dialog below.
                    OutlinedButton(onClick = { showDatePicker = true }, modifier = Modifier.weight(1f)) {
                        Text(date.format(dateFmt))
                    }
                    TextInput(
                        "Preis pro Nacht", price, { price = sanitizeDecimalInput(it) }, Modifier.weight(1f),
                    )
                }
            }
            // Only the place names are required, so km, toll and price may be empty strings when
            // they reach the view model.
            val canSave = if (type == TripSegmentType.DRIVE) {
                from.isNotBlank() && to.isNotBlank()
            } else {
                place.isNotBlank()
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // editing is captured in seg before resetForm sets it to null, which picks update
                // over add.
                Button(
                    enabled = canSave,
                    onClick = {
                        val seg = editing
                        if (type == TripSegmentType.DRIVE) {
                            if (seg == null) {
                                viewModel.addDrive(from, to, km, toll)
                            } else {
                                viewModel.updateDrive(seg, from, to, km, toll)
                            }
                        } else {
                            if (seg == null) {
                                viewModel.addOvernight(place, date, price)
                            } else {
                                viewModel.updateOvernight(seg, place, date, price)
                            }
                        }
                        resetForm()
                    },
                ) {
                    // The label follows the same split: an edit says "Speichern", and otherwise
                    // the text names the kind being added.
                    Text(
                        when {
                            editing != null -> "Speichern"
                            type == TripSegmentType.DRIVE -> "Fahrt hinzufügen"
                            else -> "Übernachtung hinzufügen"
                        },
                    )
                }
                // Cancel appears only while editing and drops the changes through resetForm.
                if (editing != null) {
                    TextButton(onClick = { resetForm() }) { Text("Abbrechen") }
                }
            }
        }
    }

    Spacer(Modifier.height(8.dp))
    // The hint shows in place of the list and the totals while no segment exists.
    if (state.segments.isEmpty()) {
        Text(
            "Noch keine Etappen geplant.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    // onEdit copies every field of the segment into the form, with a null nightDate falling back
    // to today. onDelete first resets the form if this segment is being edited, so saving
    // afterwards cannot target a removed segment.
    state.segments.forEach { cost ->
        SegmentCard(
            cost = cost,
            dateFmt = dateFmt,
            onEdit = {
                val s = cost.segment
                editing = s
                type = s.type
                from = s.fromPlace
                to = s.toPlace
                km = plain(s.distanceKm)
                toll = plain(s.tollEuro)
                place = s.placeName
                date = s.nightDate ?: LocalDate.now()
                price = plain(s.nightEuro)
            },
            onDelete = {
                if (editing?.id == cost.segment.id) resetForm()
                viewModel.deleteSegment(cost.segment.id)
            },
        )
        Spacer(Modifier.height(6.dp))
    }
    // The totals and the clear button show only when there is at least one segment.
    if (state.segments.isNotEmpty()) {
        // t holds the plan's sums over all segments, separate from the calculator's result above.
        val t = state.planTotals
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp)) {
                CostLine("Sprit", euro(t.fuelEuro))
                CostLine("Liter", liters(t.fuelLiters))
                CostLine("Maut", euro(t.tollEuro))
                CostLine("Übernachtungen", euro(t.nightEuro))
                CostLine("Gesamt", euro(t.totalEuro), bold = true)
            }
        }
        // The form is reset before clearing, so no edit stays pointed at a removed segment.
        OutlinedButton(
            onClick = {
                resetForm()
                viewModel.clearSegments()
            },
            modifier = Modifier.padding(top = 8.dp),
        ) { Text("Plan leeren") }
    }

    if (showDatePicker) {
        // DatePicker works in UTC-midnight millis, as in ChecklistScreen.
        val pickerState = rememberDatePickerState(
            initialSelectedDateMillis = date.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli(),
        )
        // Confirming with no selected date keeps the previous date.
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        pickerState.selectedDateMillis?.let {
                            // Converting back with the same UTC offset that built the millis
                            // returns the picked calendar day in any device time zone.
                            date = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()
                        }
                        showDatePicker = false
                    },
                ) { Text("Übernehmen") }
            },
            dismissButton = { TextButton(onClick = { showDatePicker = false }) { Text("Abbrechen") } },
        ) {
            // The picker state is remembered only while the dialog is shown, so each opening
            // starts from the current date.
            DatePicker(state = pickerState)
        }
    }
}

@Composable
private fun SegmentCard(
    cost: TripSegmentCost,
    dateFmt: DateTimeFormatter,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // s is the stored segment, while cost carries the amounts worked out for it.
    val s = cost.segment
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (s.type == TripSegmentType.DRIVE) {
                        "${s.fromPlace} → ${s.toPlace}"
                    } else {
                        "Übernachtung: ${s.placeName}"
                    },
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.weight(1f),
                )
                // The segment's total shows in bold at the end of the title row.
                Text(euro(cost.totalEuro), fontWeight = FontWeight.Bold)
            }
            // A drive reads like "450 km · 54,0 L · Sprit 97,20 € · Maut 12,00 €", while an
            // overnight with no date starts with " · ".
            Text(
                if (s.type == TripSegmentType.DRIVE) {
                    "${plain(s.distanceKm)} km · ${liters(cost.fuelLiters)} · " +
                        "Sprit ${euro(cost.fuelEuro)} · Maut ${euro(cost.tollEuro)}"
                } else {
                    "${s.nightDate?.format(dateFmt).orEmpty()} · ${euro(cost.nightEuro)} pro Nacht"
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Row {
                TextButton(onClick = onEdit) { Text("Bearbeiten") }
                TextButton(onClick = onDelete) { Text("Löschen") }
            }
        }
    }
}

@Composable
private fun FieldRow(
    label1: String,
    value1: String,
    onChange1: (String) -> Unit,
    label2: String,
    value2: String,
    onChange2: (String) -> Unit,
) {
    // The two fields share the row at equal width through weight 1f.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TextInput(label1, value1, onChange1, Modifier.weight(1f))
        TextInput(label2, value2, onChange2, Modifier.weight(1f))
    }
}

@Composable
private fun TextInput(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier,
    decimal: Boolean = true,
) {
    // decimal only picks the keyboard type, so the field still accepts any text and cleaning is
    // left to the onChange callbacks.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = if (decimal) KeyboardType.Decimal else KeyboardType.Text),
        modifier = modifier,
    )
}

@Composable
private fun CostLine(label: String, value: String, bold: Boolean = false) {
    // The label takes the spare width, pushing the value to the right edge.
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, modifier = Modifier.weight(1f))
        Text(value, fontWeight = if (bold) FontWeight.Bold else null)
    }
}

/** German money format with two decimals: 42.5 gives "42,50 €". */
private fun euro(value: Double): String = String.format(Locale.GERMANY, "%.2f €", value)

/**
 * One decimal with a German comma: 54.04 gives "54,0 L".
 */
private fun liters(value: Double): String = String.format(Locale.GERMANY, "%.1f L", value)

/** Prefill text for the edit form: 450.0 gives "450", 12.5 gives "12.5". */
private fun plain(value: Double): String = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()
