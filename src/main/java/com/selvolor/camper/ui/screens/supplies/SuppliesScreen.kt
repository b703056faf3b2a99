/*
 * Edits the camper's supply status and a shopping list through SuppliesViewModel, whose uiState
 * carries the stored status, the shopping items and the open count. Each control writes through
 * its own view model call. Sliders save on release, while the switch, the checkboxes and the notes
 * field save on each change. The notes field also keeps a local copy for display. New items come
 * either from the text field with the chosen category or from the quick-add chips, and both paths
 * call addShopping.
 */
package com.selvolor.camper.ui.screens.supplies

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvolor.camper.domain.supplies.ShoppingCategory
import com.selvolor.camper.domain.supplies.SupplyCatalog
import com.selvolor.camper.ui.supplies.SuppliesViewModel
import kotlin.math.roundToInt

/**
 * Fill levels, shore power and notes of the camper, and the shopping list. Everything is stored
 * through SuppliesViewModel, so it survives a restart.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SuppliesScreen(
    modifier: Modifier = Modifier,
    viewModel: SuppliesViewModel = viewModel(
        factory = SuppliesViewModel.Factory(LocalContext.current.applicationContext as Application),
    ),
) {
    // Each stored change comes back through this flow and recomposes the screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // status holds the fill levels, shore power and notes that the first card edits.
    val status = state.status
    // null until the user types, so the stored notes show after a restart; afterwards the local
    // text wins, so a late database emission cannot move the cursor or drop characters.
    var notes by remember { mutableStateOf<String?>(null) }
    // itemText and category use plain remember, so they are lost on a configuration change, unlike
    // a rememberSaveable value.
    var itemText by remember { mutableStateOf("") }
    // The chosen category stays selected after adding, so several items of one category can be
    // added in a row.
    var category by remember { mutableStateOf(ShoppingCategory.LEBENSMITTEL) }

    Column(
        modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Versorgung & Vorräte", style = MaterialTheme.typography.headlineMedium)

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp)) {
                Text("Füllstände", style = MaterialTheme.typography.titleMedium)
                // Each setter gets the rounded whole percent from PercentSlider once a drag ends.
                PercentSlider("Frischwasser", status.freshWaterPercent, viewModel::setFreshWater)
                PercentSlider("Abwasser", status.wasteWaterPercent, viewModel::setWasteWater)
                PercentSlider("Batterie", status.batteryPercent, viewModel::setBattery)
                PercentSlider("Gasflasche 1", status.gasBottle1Percent, viewModel::setGas1)
                PercentSlider("Gasflasche 2", status.gasBottle2Percent, viewModel::setGas2)
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Landstrom", Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    // The switch shows the stored value and saves on every toggle, with no local
                    // copy.
                    Switch(checked = status.shorePower, onCheckedChange = viewModel::setShorePower)
                }
                // Every keystroke passes the full text to setNotes, so the stored notes are
                // replaced each time rather than appended to.
                OutlinedTextField(
                    value = notes ?: status.notes,
                    onValueChange = {
                        notes = it
                        viewModel.setNotes(it)
                    },
                    label = { Text("Notizen") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Einkaufsliste", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    // openCount comes from the view model and is not counted here.
                    Text("${state.openCount} offen", style = MaterialTheme.typography.labelLarge)
                }
                OutlinedTextField(
                    value = itemText,
                    onValueChange = { itemText = it },
                    label = { Text("Artikel") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // FlowRow wraps the chips onto more lines when they do not fit one row.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // entries lists the categories in declaration order, so the chips keep that
                    // order.
                    ShoppingCategory.entries.forEach { option ->
                        FilterChip(
                            selected = option == category,
                            onClick = { category = option },
                            label = { Text(SupplyCatalog.categoryTitleDe(option)) },
                        )
                    }
                }
                // Blank text is dropped by the repository, so the button needs no check of its own.
                Button(
                    onClick = {
                        viewModel.addShopping(itemText, category)
                        itemText = ""
                    },
                ) { Text("Hinzufügen") }

                // A done item shows struck through and stays in the list until "Erledigte
                // löschen".
                state.shopping.forEach { item ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // toggleShopping gets the whole item, and the Boolean from onCheckedChange
                        // is ignored.
                        Checkbox(checked = item.done, onCheckedChange = { viewModel.toggleShopping(item) })
                        Column(Modifier.weight(1f)) {
                            Text(
                                item.text,
                                style = MaterialTheme.typography.bodyLarge,
                                textDecoration = if (item.done) TextDecoration.LineThrough else null,
                            )
                            Text(
                                SupplyCatalog.categoryTitleDe(item.category),
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // Deletion is by id, so it removes this item even if its text matches
                        // another.
                        IconButton(onClick = { viewModel.deleteShopping(item.id) }) {
                            Icon(Icons.Outlined.Delete, contentDescription = "Löschen")
                        }
                    }
                }
                // Enabled only while at least one item is done.
                OutlinedButton(
                    onClick = viewModel::clearDone,
                    enabled = state.shopping.any { it.done },
                ) { Text("Erledigte löschen") }
            }
        }

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Schnellauswahl", style = MaterialTheme.typography.titleMedium)
                // groupBy keeps the catalog order of the categories and of the items within each.
                SupplyCatalog.quickAdds.groupBy({ it.first }, { it.second }).forEach { (group, texts) ->
                    Text(SupplyCatalog.categoryTitleDe(group), style = MaterialTheme.typography.labelLarge)
                    // Each chip adds its catalog text straight away under its own group, ignoring
                    // the text field and the category chosen above.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        texts.forEach { text ->
                            AssistChip(
                                onClick = { viewModel.addShopping(text, group) },
                                label = { Text(text) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The slider moves a local value while dragging and saves once on release, so a drag writes one
 * row instead of one per step. The local value restarts from the stored percent when that changes.
 */
@Composable
private fun PercentSlider(label: String, percent: Int, onSave: (Int) -> Unit) {
    // Keyed on percent, so when a save comes back as 40 the state is rebuilt and the slider
    // restarts at 40.0.
    var value by remember(percent) { mutableFloatStateOf(percent.toFloat()) }
    // The label rounds the live value, so 39.6 during a drag shows "40 %".
    Text("$label ${value.roundToInt()} %", style = MaterialTheme.typography.bodyLarge)
    // With no steps the value moves continuously and is rounded only for display and saving, so a
    // release at 72.4 saves 72.
    Slider(
        value = value,
        onValueChange = { value = it },
        onValueChangeFinished = { onSave(value.roundToInt()) },
        valueRange = 0f..100f,
    )
}
