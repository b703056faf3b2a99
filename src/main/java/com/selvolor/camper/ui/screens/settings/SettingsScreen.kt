/*
 * Builds the "Mehr" screen from SettingsViewModel.uiState as a scrolling column of cards:
 * navigation entries, appearance, awning and alignment, sensors and signals, and saved campsites.
 * Each chip, switch and button calls a view model method directly, so there is no separate save
 * step. Selections are always drawn from the collected settings, so a new choice shows as selected
 * only after it comes back through uiState. Navigation arrives as callbacks from the caller, and
 * the donation entry is the only one that starts an activity itself. The private helpers below
 * keep the chip, switch, entry and campsite rows uniform across cards.
 */
package com.selvolor.camper.ui.screens.settings

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvolor.camper.domain.model.AlarmSensitivity
import com.selvolor.camper.domain.model.AwningSide
import com.selvolor.camper.domain.model.Campsite
import com.selvolor.camper.domain.model.DarkModePreference
import com.selvolor.camper.domain.model.PreferredSunDirection
import com.selvolor.camper.domain.model.SeasonMode
import com.selvolor.camper.ui.components.SectionHeader
import com.selvolor.camper.ui.navigation.SelvoLorDestination
import com.selvolor.camper.ui.settings.SettingsViewModel

/**
 * The "Mehr" destination: app settings, saved campsites and the entries to the secondary screens.
 * Every change is written at once through SettingsViewModel; the theme follows darkMode because
 * ui.SelvoLorApp reads the same settings.
 */
@Composable
fun SettingsScreen(
    onHelpClick: () -> Unit,
    onSosClick: () -> Unit,
    onChecklistClick: () -> Unit,
    onSuppliesClick: () -> Unit,
    onAlarmClick: () -> Unit,
    onTripCostClick: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SettingsViewModel = viewModel(
        factory = SettingsViewModel.Factory(LocalContext.current.applicationContext as Application),
    ),
) {
    // State is collected with the lifecycle, so changes written by the setters come back here and
    // redraw the chips and switches.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val settings = state.settings
    // This context is used only to start the browser intent for the donation entry.
    val context = LocalContext.current

    // spacedBy(12.dp) puts the gap between the cards, and verticalScroll lets the column grow past
    // the screen height as campsites are added.
    Column(
        modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        SectionHeader("Mehr", "Einstellungen und weitere Funktionen")

        SettingsCard("Funktionen") {
            // Names match the menu paths quoted in the help texts ("Mehr → …").
            EntryRow("Wartung & TÜV", SelvoLorDestination.Checklist.icon, onChecklistClick)
            // The icons are taken from SelvoLorDestination, so each entry shows the same icon as
            // its destination does elsewhere.
            EntryRow("Versorgung & Vorräte", SelvoLorDestination.Supplies.icon, onSuppliesClick)
            EntryRow("Diebstahlalarm", SelvoLorDestination.Alarm.icon, onAlarmClick)
            EntryRow("Reisekosten", SelvoLorDestination.TripCost.icon, onTripCostClick)
            EntryRow("SOS", SelvoLorDestination.Sos.icon, onSosClick)
            EntryRow("Hilfe", SelvoLorDestination.Help.icon, onHelpClick)
            // Help's "Unterstützen" card sends the user here: PayPal's donation page in the browser.
            EntryRow("NivoCamper unterstützen", Icons.Outlined.FavoriteBorder) {
                // ACTION_VIEW with an https URI hands the donation page to whichever app handles
                // web links, normally the browser.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/donate?business=spende%40mail.example")))
            }
        }

        SettingsCard("Darstellung") {
            // This when over DarkModePreference is exhaustive, so a new mode will not compile
            // until it has a label here.
            ChoiceChips(
                options = DarkModePreference.entries,
                selected = settings.darkMode,
                label = {
                    when (it) {
                        DarkModePreference.SYSTEM -> "System"
                        DarkModePreference.LIGHT -> "Hell"
                        DarkModePreference.DARK -> "Dunkel"
                    }
                },
                onSelect = viewModel::setDarkMode,
            )
        }

        SettingsCard("Markise/Ausrichtung") {
            Text("Markisenseite", style = MaterialTheme.typography.labelLarge)
            // Any side other than LEFT is labelled "Rechts", the same mapping the alignment screen
            // uses.
            ChoiceChips(
                options = AwningSide.entries,
                selected = settings.awningSide,
                label = { if (it == AwningSide.LEFT) "Links" else "Rechts" },
                onSelect = viewModel::setAwningSide,
            )
            Text("Wunschrichtung der Markise", style = MaterialTheme.typography.labelLarge)
            ChoiceChips(
                options = PreferredSunDirection.entries,
                selected = settings.preferredSunDirection,
                label = { it.labelDe },
                onSelect = viewModel::setPreferredSunDirection,
            )
            Text("Jahreszeit", style = MaterialTheme.typography.labelLarge)
            // Every season other than SUMMER is labelled "Winter".
            ChoiceChips(
                options = SeasonMode.entries,
                selected = settings.seasonMode,
                label = { if (it == SeasonMode.SUMMER) "Sommer" else "Winter" },
                onSelect = viewModel::setSeasonMode,
            )
        }

        SettingsCard("Sensoren & Signale") {
            // Each switch shows the stored value and passes the new boolean straight to its
            // setter, so a toggle is saved immediately.
            SwitchRow("Kompass (Sensor-Ausrichtung)", settings.useSensorAlignment, viewModel::setUseSensors)
            SwitchRow("Signalton", settings.soundEnabled, viewModel::setSoundEnabled)
            SwitchRow("Vibration", settings.vibrationEnabled, viewModel::setVibrationEnabled)
            Text("Alarm-Empfindlichkeit", style = MaterialTheme.typography.labelLarge)
            // These chips write the same sensitivity setting as the alarm screen's chips, so a
            // choice made here also appears there.
            ChoiceChips(
                options = AlarmSensitivity.entries,
                selected = settings.alarmSensitivity,
                label = { it.labelDe },
                onSelect = viewModel::setAlarmSensitivity,
            )
        }

        SettingsCard("Stellplätze") {
            // When the list is empty, only this hint is shown, because the forEach below then
            // draws nothing.
            if (state.campsites.isEmpty()) {
                Text(
                    "Noch keine Stellplätze gespeichert. Speichern im Sonnenverlauf.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Each row's lambdas capture their own campsite, so rename and delete act on the entry
            // they were drawn for.
            state.campsites.forEach { campsite ->
                CampsiteRow(
                    campsite = campsite,
                    onRename = { viewModel.renameCampsite(campsite, it) },
                    onDelete = { viewModel.deleteCampsite(campsite) },
                )
            }
        }
    }
}

/**
 * This is a Material Card with 14 dp padding and 6 dp between children, and the title comes first.
 */
@Composable
private fun SettingsCard(title: String, content: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

/**
 * The chips are generic over any option type. FlowRow wraps them onto further lines when they do
 * not fit on one, which matters for the longer enum lists.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> ChoiceChips(
    options: List<T>,
    selected: T,
    label: (T) -> String,
    onSelect: (T) -> Unit,
) {
    // A chip counts as selected when it equals the selected option. onSelect is called even when
    // the chip tapped is already selected.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { option ->
            FilterChip(
                selected = option == selected,
                onClick = { onSelect(option) },
                label = { Text(label(option)) },
            )
        }
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The label takes the remaining width through weight(1f), which pushes the switch to the right
    // edge.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

@Composable
private fun EntryRow(title: String, icon: ImageVector, onClick: () -> Unit) {
    // clickable comes before padding, so the vertical padding is part of the tap area, not just
    // the text and icons.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // The chevron is auto-mirrored, so it points the other way in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
}

/**
 * Edit row for one saved campsite, holding the name text locally until "Umbenennen" is pressed.
 */
@Composable
private fun CampsiteRow(campsite: Campsite, onRename: (String) -> Unit, onDelete: () -> Unit) {
    // Restarts from the stored name whenever it changes, e.g. after a rename was saved.
    var name by remember(campsite.id, campsite.name) { mutableStateOf(campsite.name) }
    // A divider is drawn above every row, including the first, which separates it from the card
    // title or the hint.
    HorizontalDivider()
    // Edits change only the local name, and the stored name is untouched until "Umbenennen" is
    // pressed.
    OutlinedTextField(
        value = name,
        onValueChange = { name = it },
        label = { Text("Name") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    // Arrangement.End right-aligns both buttons below the field.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        // A blank name is ignored by the view model, so the field shows the stored name again.
        TextButton(
            onClick = {
                onRename(name)
                if (name.isBlank()) name = campsite.name
            },
        ) { Text("Umbenennen") }
        // Deletion happens immediately through the view model, with no confirmation step on this
        // screen.
        TextButton(onClick = onDelete) { Text("Löschen") }
    }
}
