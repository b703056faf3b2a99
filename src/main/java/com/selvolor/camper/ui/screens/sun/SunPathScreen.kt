/*
 * Shows today's sun times and a day-long awning light bar for the live location, a fallback place
 * or a saved campsite, all read from SunPathViewModel's uiState. The view model supplies
 * forecast.path, a list of samples that each carry a time and an AwningLight. DayBar draws one
 * slice per sample, lightColor picks each slice's colour, and AwningDayPlan turns the same path
 * into breakfast, evening and summary text. The campsite card drives the view model through
 * selectCampsite and saveCurrentAsCampsite, and a permission grant calls onPermissionGranted.
 */
package com.selvolor.camper.ui.screens.sun

import android.app.Application
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvolor.camper.domain.model.AwningLight
import com.selvolor.camper.domain.model.SunPathPoint
import com.selvolor.camper.domain.sos.SosLocationFormatter
import com.selvolor.camper.domain.sun.AwningDayPlan
import com.selvolor.camper.ui.components.LocationPermissionButton
import com.selvolor.camper.ui.components.TitledCard
import com.selvolor.camper.ui.sun.SunPathViewModel
import com.selvolor.camper.ui.sun.labelDe
import com.selvolor.camper.ui.theme.ForestSoft
import com.selvolor.camper.ui.theme.NightSky
import com.selvolor.camper.ui.theme.SunGold
import com.selvolor.camper.ui.theme.SunWarm
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/** Pale green between sun gold and shade green; not in the theme palette. */
private val MixedLight = Color(0xFFB7D99A)

/**
 * The default view model is built by a factory given the Application from LocalContext's
 * applicationContext.
 */
@Composable
fun SunPathScreen(
    modifier: Modifier = Modifier,
    viewModel: SunPathViewModel = viewModel(
        factory = SunPathViewModel.Factory(LocalContext.current.applicationContext as Application),
    ),
) {
    // Collection pauses below the STARTED lifecycle state, and each new state recomposes the
    // screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Coarse alone is enough for the sun, so either grant starts the live location.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants -> if (grants.values.any { it }) viewModel.onPermissionGranted() }
    // rememberSaveable keeps the typed name across configuration changes and process recreation,
    // and the field is emptied after each save.
    var campsiteName by rememberSaveable { mutableStateOf("") }
    // remember builds the formatter once instead of on every recomposition.
    val timeFmt = remember { DateTimeFormatter.ofPattern("HH:mm") }
    // The lookup is by id in the current list, so a null id or an id missing from the list gives
    // null and the header falls through to the other cases.
    val selected = state.campsites.firstOrNull { it.id == state.selectedCampsiteId }
    // Copied into a local so the null check below smart-casts it.
    val forecast = state.forecast

    Column(
        modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        MaterialTheme.colorScheme.background,
                        MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.35f),
                    ),
                ),
            )
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        Text("Sonnenverlauf", style = MaterialTheme.typography.headlineMedium)
        // Null without a location, and orEmpty below then drops the suffix, leaving just
        // "Aktueller Standort".
        val coords = state.location?.let {
            " (${SosLocationFormatter.formatDecimal(it.latitude, it.longitude)})"
        }
        // The cases are checked in order: a selected campsite wins over the fallback flag, and the
        // fallback wins over the live location.
        Text(
            when {
                selected != null -> "Stellplatz: ${selected.name}"
                state.usingFallbackLocation ->
                    "Kein Standort – berechnet für den Fallback-Ort Deutschland-Mitte"
                else -> "Aktueller Standort${coords.orEmpty()}"
            },
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The permission button sits under the header only while the view model asks for it.
        if (state.locationPermissionNeeded) {
            Spacer(Modifier.height(8.dp))
            LocationPermissionButton(permissionLauncher)
        }
        Spacer(Modifier.height(12.dp))

        // Without a forecast both sun cards are skipped, but the campsite card still shows.
        if (forecast != null) {
            TitledCard("Heute") {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // A null time, as on a polar day, reaches TimeValue and shows as a dash.
                    TimeValue("Aufgang", forecast.times.sunrise, timeFmt)
                    TimeValue("Mittag", forecast.times.solarNoon, timeFmt)
                    TimeValue("Untergang", forecast.times.sunset, timeFmt)
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    "Jetzt unter der Markise: ${forecast.currentAwningLight.labelDe()}",
                    style = MaterialTheme.typography.titleSmall,
                )
            }

            TitledCard("Tagesverlauf Markise") {
                DayBar(forecast.path)
                // SpaceBetween spreads the five labels from the bar's start to its end, so they
                // line up with the hours only roughly, since each label has its own width.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    listOf("0", "6", "12", "18", "24").forEach {
                        Text("$it h", style = MaterialTheme.typography.labelSmall)
                    }
                }
                Spacer(Modifier.height(6.dp))
                Row(Modifier.fillMaxWidth()) {
                    // The legend uses the same colours that lightColor gives each slice.
                    LegendItem(SunGold, "Sonne vormittags", Modifier.weight(1f))
                    LegendItem(SunWarm, "Sonne nachmittags", Modifier.weight(1f))
                }
                Row(Modifier.fillMaxWidth()) {
                    LegendItem(MixedLight, AwningLight.MIXED.labelDe(), Modifier.weight(1f))
                    LegendItem(ForestSoft, AwningLight.SHADE.labelDe(), Modifier.weight(1f))
                    LegendItem(NightSky, AwningLight.NIGHT.labelDe(), Modifier.weight(1f))
                }
                Spacer(Modifier.height(10.dp))
                // These three texts read the same path that the bar draws.
                Text("Frühstückssonne: ${AwningDayPlan.breakfastLabel(forecast.path)}")
                Text("Abendsonne: ${AwningDayPlan.eveningLabel(forecast.path)}")
                Spacer(Modifier.height(6.dp))
                Text(
                    AwningDayPlan.summaryDe(forecast.path),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // The "Aktueller Standort" row counts as selected when selectedCampsiteId is null, and
        // tapping it passes null back.
        TitledCard("Stellplatz") {
            CampsiteOption("Aktueller Standort", state.selectedCampsiteId == null) {
                viewModel.selectCampsite(null)
            }
            state.campsites.forEach { campsite ->
                CampsiteOption(campsite.name, campsite.id == state.selectedCampsiteId) {
                    viewModel.selectCampsite(campsite.id)
                }
            }
            Spacer(Modifier.height(8.dp))
            // The name is trimmed before saving, so "  Wiese " is saved as "Wiese".
            OutlinedTextField(
                value = campsiteName,
                onValueChange = { campsiteName = it },
                label = { Text("Name des Stellplatzes") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(8.dp))
            // Only a live position is worth saving: a chosen campsite is saved already and the
            // fallback place is not where the camper stands.
            Button(
                onClick = {
                    viewModel.saveCurrentAsCampsite(campsiteName.trim())
                    campsiteName = ""
                },
                enabled = selected == null && !state.usingFallbackLocation && state.location != null,
            ) { Text("Stellplatz speichern") }
        }
    }
}

/** A missing time (polar day or night) shows as a dash. */
@Composable
private fun TimeValue(label: String, time: LocalTime?, fmt: DateTimeFormatter) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Formatted as HH:mm, so a sunrise at 6:42 shows "06:42".
        Text(
            time?.format(fmt) ?: "–",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** One equal slice per 15-minute sample, so the bar spans the whole day from 00:00 to 24:00. */
@Composable
private fun DayBar(path: List<SunPathPoint>) {
    // clip rounds the corners of the whole bar, so only the first and last slices get rounded
    // ends.
    Row(
        Modifier
            .fillMaxWidth()
            .height(28.dp)
            .clip(RoundedCornerShape(8.dp)),
    ) {
        // Each Box has weight 1f, so the width is split evenly by count: 96 samples give 96 equal
        // slices, and an empty path leaves the bar blank.
        path.forEach { point ->
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(lightColor(point)),
            )
        }
    }
}

/** Sun is split at noon into light gold (morning) and orange gold (afternoon), as Help explains. */
private fun lightColor(point: SunPathPoint): Color = when (point.awningLight) {
    // isBefore is strict, so a sample at exactly noon counts as afternoon and gets SunWarm.
    AwningLight.SUN -> if (point.time.isBefore(AwningDayPlan.noon)) SunGold else SunWarm
    AwningLight.MIXED -> MixedLight
    AwningLight.SHADE -> ForestSoft
    AwningLight.NIGHT -> NightSky
}

@Composable
private fun LegendItem(color: Color, label: String, modifier: Modifier = Modifier) {
    // The swatch is a 12 dp rounded square, followed by its label.
    Row(modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier
                .size(12.dp)
                .background(color, RoundedCornerShape(3.dp)),
        )
        Spacer(Modifier.width(4.dp))
        Text(label, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun CampsiteOption(label: String, selected: Boolean, onClick: () -> Unit) {
    // The row and the RadioButton share one onClick, so tapping the label or the button selects
    // the option.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = onClick)
        Text(label, style = MaterialTheme.typography.bodyLarge)
    }
}
