/*
 * Shows an emergency screen built from SosViewModel's uiState: a permission prompt, progress and
 * error lines, the country's emergency number, the resolved place, the coordinates in two
 * notations and a prepared message. The view model does the location work. The screen only reads
 * its state, calls onPermissionGranted after a grant and calls refresh from the bottom button. The
 * three action buttons hand the number or the message to other apps through intents, and each one
 * goes through the same guarded start lambda.
 */
package com.selvolor.camper.ui.screens.sos

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvolor.camper.domain.sos.SosLocationFormatter
import com.selvolor.camper.ui.components.LocationPermissionButton
import com.selvolor.camper.ui.components.TitledCard
import com.selvolor.camper.ui.sos.SosViewModel
import com.selvolor.camper.ui.theme.AlignBad

/**
 * The default view model comes from a factory given the Application, reached through
 * LocalContext's applicationContext; a caller can pass its own view model instead.
 */
@Composable
fun SosScreen(
    modifier: Modifier = Modifier,
    viewModel: SosViewModel = viewModel(
        factory = SosViewModel.Factory(LocalContext.current.applicationContext as Application),
    ),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // new uiState value recomposes the screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Either grant is enough for a fix, so any granted entry restarts the location.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants -> if (grants.values.any { it }) viewModel.onPermissionGranted() }
    // A device without a dialer or messenger throws ActivityNotFoundException; the tap then does
    // nothing instead of crashing.
    val start: (Intent) -> Unit = { intent -> runCatching { context.startActivity(intent) } }
    // The number is read once and used for both the large display and the tel: URI, so the dialled
    // number is the one on screen.
    val number = state.emergency.primaryNumber
    // The coordinates are copied into locals because state is a delegated property, so
    // state.latitude could not be smart-cast to non-null after the check below.
    val lat = state.latitude
    val lon = state.longitude

    Column(
        modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(MaterialTheme.colorScheme.background, AlignBad.copy(alpha = 0.08f)),
                ),
            )
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        Text("SOS · Notruf", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(12.dp))

        // The launcher's result flows back through onPermissionGranted, and the view model then
        // clears this flag.
        if (state.needsLocationPermission) {
            TitledCard("Standort") {
                Text("Für Position und Landes-Notruf braucht die App den Standort.")
                Spacer(Modifier.height(8.dp))
                LocationPermissionButton(permissionLauncher)
            }
        }
        if (state.loading) {
            Row(Modifier.padding(bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text("Position wird ermittelt …")
            }
        }
        // The error line does not depend on loading, so the spinner and an error can show at the
        // same time.
        state.error?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(bottom = 12.dp),
            )
        }

        TitledCard("Notruf") {
            Text(state.emergency.countryNameDe, style = MaterialTheme.typography.titleSmall)
            Text(number, fontSize = 56.sp, fontWeight = FontWeight.Bold, color = AlignBad)
            state.emergency.noteDe?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        state.place?.let { place ->
            TitledCard("Ort") {
                // listOfNotNull skips missing parts, so a place with only a locality shows one
                // line, and a place with all three null shows an empty card.
                listOfNotNull(place.locality, place.adminArea, place.addressLine).forEach { Text(it) }
            }
        }

        // The card needs both coordinates, while accuracy and altitude are each optional lines
        // inside it.
        if (lat != null && lon != null) {
            TitledCard("Position") {
                Text("Dezimal: ${SosLocationFormatter.formatDecimal(lat, lon)}")
                Text("GMS: ${SosLocationFormatter.formatDms(lat, lon)}")
                // toInt truncates, so an accuracy of 12.9 shows "ca. 12 m".
                state.accuracyM?.let { Text("Genauigkeit: ca. ${it.toInt()} m") }
                state.altitudeM?.let { Text("Höhe: ca. ${it.toInt()} m") }
            }
        }

        if (state.message.isNotBlank()) {
            TitledCard("SOS-Nachricht") {
                Text(state.message, style = MaterialTheme.typography.bodySmall)
            }
        }

        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        Button(
            onClick = { start(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))) },
            colors = ButtonDefaults.buttonColors(containerColor = AlignBad, contentColor = Color.White),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Notruf wählen") }
        Spacer(Modifier.height(8.dp))
        // Without a fix there is no message yet, so SMS and sharing wait for one.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // smsto: with no recipient lets the user choose one in the messaging app, and the text
            // rides in the sms_body extra.
            Button(
                onClick = {
                    start(
                        Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
                            .putExtra("sms_body", state.message),
                    )
                },
                enabled = state.message.isNotBlank(),
                modifier = Modifier.weight(1f),
            ) { Text("SMS senden") }
            // ACTION_SEND with text/plain offers the message to any app that accepts plain text.
            Button(
                onClick = {
                    start(
                        Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, state.message),
                    )
                },
                enabled = state.message.isNotBlank(),
                modifier = Modifier.weight(1f),
            ) { Text("Teilen") }
        }
        Spacer(Modifier.height(8.dp))
        // The refreshed data arrives through uiState like every other update.
        OutlinedButton(onClick = { viewModel.refresh() }, modifier = Modifier.fillMaxWidth()) {
            Text("Aktualisieren")
        }
    }
}
