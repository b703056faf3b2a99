/*
 * Shows the theft alarm's current phase and lets the user arm or disarm it, edit the two contact
 * numbers and pick the sensitivity. Everything shown comes from AlarmViewModel.uiState: the
 * snapshot carries the running alarm's phase, countdown, SMS recipients, call count and notice,
 * and the other fields carry stored settings. Arming takes a fixed path: the typed numbers are
 * persisted through the view model, then the four permissions are checked, and
 * TheftAlarmService.arm is called either directly or from the permission launcher's callback.
 * Disarming goes straight to the service. The phone fields hold local text that is written back
 * only by the save button or by arming.
 */
package com.selvolor.camper.ui.screens.alarm

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvolor.camper.alarm.TheftAlarmPhase
import com.selvolor.camper.alarm.TheftAlarmService
import com.selvolor.camper.domain.model.AlarmSensitivity
import com.selvolor.camper.ui.alarm.AlarmViewModel
import com.selvolor.camper.ui.theme.AlignBad
import com.selvolor.camper.ui.theme.AlignOk
import com.selvolor.camper.ui.theme.SunGold
import kotlinx.coroutines.launch

/** What the alarm needs at trigger time; coarse is asked with fine, as Android 12+ requires. */
private val alarmPermissions = arrayOf(
    Manifest.permission.SEND_SMS,
    Manifest.permission.CALL_PHONE,
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION,
)

/**
 * The default view model is built with the application context. viewModel() scopes it to the
 * nearest ViewModelStoreOwner, so recomposition reuses the same instance instead of making a new
 * one.
 */
@Composable
fun AlarmScreen(
    modifier: Modifier = Modifier,
    viewModel: AlarmViewModel = viewModel(
        factory = AlarmViewModel.Factory(LocalContext.current.applicationContext as Application),
    ),
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, so the
    // countdown text only updates while the screen is visible.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // This coroutine scope belongs to the composition and lets the arm button's click handler call
    // the suspending persistContacts before the permission check runs.
    val scope = rememberCoroutineScope()
    val snapshot = state.snapshot
    // Keyed on the stored value, so the fields pick up the numbers once the settings have loaded.
    var callNumber by remember(state.phoneNumber) { mutableStateOf(state.phoneNumber) }
    // Typing does not change the key, so edits survive recomposition. They are replaced only when
    // the stored second number itself changes.
    var smsNumber by remember(state.smsPhoneNumber) { mutableStateOf(state.smsPhoneNumber) }

    // Arms after the answer whatever it is; the service notes what a refused permission prevents.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { TheftAlarmService.arm(context) }

    // This when is exhaustive over TheftAlarmPhase, so adding a phase makes this colour mapping
    // and the text mapping below fail to compile until both handle it.
    val phaseColor = when (snapshot.phase) {
        TheftAlarmPhase.IDLE -> MaterialTheme.colorScheme.onSurfaceVariant
        TheftAlarmPhase.ARMING -> SunGold
        TheftAlarmPhase.ARMED -> AlignOk
        TheftAlarmPhase.TRIGGERED -> AlignBad
    }
    val phaseText = when (snapshot.phase) {
        TheftAlarmPhase.IDLE -> "Aus – nicht scharf"
        // The countdown comes from the snapshot, so this line updates each time the view model
        // emits a new armingSecondsLeft.
        TheftAlarmPhase.ARMING -> "Wird scharf geschaltet … noch ${snapshot.armingSecondsLeft} s"
        TheftAlarmPhase.ARMED -> "Scharf – Bewegung wird überwacht"
        TheftAlarmPhase.TRIGGERED -> "ALARM ausgelöst!"
    }

    // The background is applied before verticalScroll, so the gradient stays fixed behind the
    // content. The padding comes after it, so the padding scrolls along with the cards.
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
        Text("Diebstahlalarm", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Bei Bewegung: Sirene, SMS mit Zeit und Position, Anruf mit Wiederholung.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(12.dp))

        AlarmCard {
            Text("Status", style = MaterialTheme.typography.titleMedium)
            Text(
                phaseText,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = phaseColor,
            )
            // The recipient line appears only once at least one SMS has gone out, and the numbers
            // are joined with ", ".
            if (snapshot.smsSentTo.isNotEmpty()) {
                Text("SMS gesendet an: ${snapshot.smsSentTo.joinToString(", ")}", style = MaterialTheme.typography.bodyMedium)
            }
            if (snapshot.callsStarted > 0) {
                Text("Anrufe gestartet: ${snapshot.callsStarted}", style = MaterialTheme.typography.bodyMedium)
            }
            // The notice is shown in the error colour; it is where the service reports, for
            // example, what a refused permission prevented.
            snapshot.notice?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Whether arming is allowed is decided entirely by state.canArm from the view
                // model; this screen does no check of its own.
                Button(
                    enabled = state.canArm,
                    onClick = {
                        scope.launch {
                            // Typed but unsaved numbers are stored first, so the service reads them.
                            viewModel.persistContacts(callNumber, smsNumber)
                            // any is true as soon as one of the four permissions is not granted.
                            // In that case the whole array is requested again, not just the
                            // missing ones.
                            val missing = alarmPermissions.any {
                                ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
                            }
                            // Both branches end in TheftAlarmService.arm. The launcher path
                            // reaches it only after the user has answered the permission dialog.
                            if (missing) permissionLauncher.launch(alarmPermissions) else TheftAlarmService.arm(context)
                        }
                    },
                ) { Text("Scharf schalten") }
                // The disarm button is shown in ARMING, ARMED and TRIGGERED, so the user can also
                // cancel a countdown before the alarm is armed.
                if (snapshot.phase != TheftAlarmPhase.IDLE) {
                    Button(
                        onClick = { TheftAlarmService.disarm(context) },
                        colors = ButtonDefaults.buttonColors(containerColor = AlignBad),
                    ) { Text("Entschärfen") }
                }
            }
            // This check reads the stored number, not the field. A number that has been typed but
            // not yet saved still shows this hint until it is saved or arming persists it.
            if (state.phoneNumber.isBlank()) {
                Text(
                    "Zum Scharfschalten zuerst eine Alarmnummer speichern.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        Spacer(Modifier.height(12.dp))

        AlarmCard {
            Text("Kontakte", style = MaterialTheme.typography.titleMedium)
            // Edits change only the local callNumber, and nothing is stored until "Nummern
            // speichern" or "Scharf schalten" is pressed.
            OutlinedTextField(
                value = callNumber,
                onValueChange = { callNumber = it },
                label = { Text("Alarmnummer (Anruf + SMS)") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = smsNumber,
                onValueChange = { smsNumber = it },
                label = { Text("Zweite Nummer nur für SMS (optional)") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(4.dp))
            // The button is enabled only when a trimmed field differs from its stored value. For
            // example, with "0171" stored and "0171 " typed, both trim to the same text and the
            // button stays disabled.
            OutlinedButton(
                enabled = callNumber.trim() != state.phoneNumber || smsNumber.trim() != state.smsPhoneNumber,
                onClick = { viewModel.saveAlarmContacts(callNumber, smsNumber) },
            ) { Text("Nummern speichern") }
        }
        Spacer(Modifier.height(12.dp))

        AlarmCard {
            Text("Empfindlichkeit", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // There is one chip per enum entry, in declaration order. A tap saves the choice
                // at once through setAlarmSensitivity, and the highlighted chip follows the stored
                // value as it comes back.
                AlarmSensitivity.entries.forEach { sensitivity ->
                    FilterChip(
                        selected = state.alarmSensitivity == sensitivity,
                        onClick = { viewModel.setAlarmSensitivity(sensitivity) },
                        label = { Text(sensitivity.labelDe) },
                    )
                }
            }
            Text(
                "Gilt ab dem nächsten Scharfschalten.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.height(12.dp))
        Text(
            "Hinweis: Nach 20 s wird das Display abgedunkelt. Akku-Optimierung für die App deaktivieren, " +
                "damit Anruf und SMS auch bei dunklem Bildschirm zuverlässig starten.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Untitled card used by this screen's sections, with 14 dp corners, a translucent surface and 6 dp
 * between children.
 */
@Composable
private fun AlarmCard(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.9f), RoundedCornerShape(14.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) { content() }
}
