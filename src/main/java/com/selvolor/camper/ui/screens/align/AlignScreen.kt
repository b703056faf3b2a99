/*
 * Renders the alignment screen from AlignViewModel's state: a status banner, the rotating camper
 * disc, and four chips for target heading, mismatch, awning side and preferred direction. The disc
 * can be dragged only outside sensor mode. Drags go to onManualRotate, and the view model answers
 * with a new discRotationDeg, mismatch and isPerfect that flow back through uiState. A
 * LaunchedEffect watches isPerfect and plays the celebration whenever it turns true. The
 * background gradient is chosen by testing the theme's background luminance.
 */
package com.selvolor.camper.ui.screens.align

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvolor.camper.domain.model.AwningSide
import com.selvolor.camper.domain.model.PreferredSunDirection
import com.selvolor.camper.domain.model.shortestAngleDelta
import com.selvolor.camper.ui.align.AlignViewModel
import com.selvolor.camper.ui.components.CamperAlignmentDisc
import com.selvolor.camper.ui.components.AlignmentStatusBanner
import com.selvolor.camper.ui.components.InfoChip
import com.selvolor.camper.ui.feedback.AlignmentFeedback
import com.selvolor.camper.ui.theme.SandLight
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Alignment screen. The view model is handed in by the caller, which keeps it above the NavHost.
 * In sensor mode (setting on and a compass present) the disc follows the compass; otherwise it is
 * turned by dragging.
 */
@Composable
fun AlignScreen(
    alignViewModel: AlignViewModel,
    modifier: Modifier = Modifier,
) {
    val state by alignViewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Sensor mode needs both the setting and a compass. With the setting on but no compass, the
    // disc stays draggable and the drag hint is shown.
    val sensorMode = state.useSensors && state.sensorAvailable

    // Runs on every change of the flag, so the feedback fires each time the state turns perfect.
    LaunchedEffect(state.isPerfect) {
        // The effect restarts on every flip of isPerfect, including to false, so this guard keeps
        // the feedback to the true case. It also fires on the first composition if the state is
        // already perfect.
        if (state.isPerfect) {
            AlignmentFeedback.celebrate(context, state.vibrationEnabled, state.soundEnabled)
        }
    }

    // The target is always a multiple of 45°, so the nearest compass point names it exactly.
    val targetLabel = PreferredSunDirection.entries
        .minBy { abs(shortestAngleDelta(it.azimuthDeg, state.targetHeadingDeg)) }
        .shortLabelDe

    // The light look keeps its fixed pale gradient; in dark mode the theme's colours take over,
    // as on Home, so the texts (theme colours) stay readable.
    val colors = MaterialTheme.colorScheme
    // A luminance above 0.5 is treated as a light theme. For example, a white background has
    // luminance 1.0 and gets the fixed pale gradient, while a near-black one falls well below 0.5
    // and gets the theme-based one.
    val gradient = if (colors.background.luminance() > 0.5f) {
        listOf(Color(0xFFE8F2EC), SandLight, Color(0xFFFFF1E0))
    } else {
        // The primary container colour at 35 % alpha tints only the middle of the dark gradient,
        // and both ends stay the plain background.
        listOf(colors.background, colors.primaryContainer.copy(alpha = 0.35f), colors.background)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(gradient))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Ausrichten",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = colors.primary,
        )
        // This instruction switches with sensorMode, so it always describes the input the disc
        // currently accepts.
        Text(
            text = if (sensorMode) {
                "Handy flach · Oberseite = VORNE (Fahrtrichtung)"
            } else {
                "Scheibe mit dem Finger drehen"
            },
            style = MaterialTheme.typography.bodySmall,
            color = colors.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        AlignmentStatusBanner(
            isPerfect = state.isPerfect,
            directionLabel = state.preferredSunDirection.labelDe,
        )
        Spacer(Modifier.height(8.dp))
        // weight(1f) gives the disc all the height left after the fixed texts, banner and chip
        // rows, so it shrinks on short screens rather than pushing the chips off.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            // Cardinals need a real heading, so they are hidden without a compass.
            CamperAlignmentDisc(
                discRotationDeg = state.discRotationDeg,
                awningSide = state.awningSide,
                isPerfect = state.isPerfect,
                interactive = !sensorMode,
                onRotateBy = alignViewModel::onManualRotate,
                deviceHeadingDeg = state.deviceHeadingDeg,
                showCardinals = state.sensorAvailable,
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // targetLabel comes from the entry whose azimuth has the smallest absolute
            // shortest-angle distance to the target. For example, a target of 135° matches the
            // entry at 135° with distance 0, and the value reads "135°" followed by that entry's
            // short label.
            InfoChip(
                label = "Zielkurs Fahrzeug",
                value = "${state.targetHeadingDeg.roundToInt()}° $targetLabel",
                modifier = Modifier.weight(1f),
                useSurfaceOnLevel = true,
            )
            // roundToInt rounds halves upward, so a mismatch of 2.5 shows as "3°".
            InfoChip(
                label = "Abweichung",
                value = "${state.mismatchDeg.roundToInt()}°",
                modifier = Modifier.weight(1f),
                useSurfaceOnLevel = true,
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Any side other than LEFT is shown as "Rechts".
            InfoChip(
                label = "Markisenseite",
                value = if (state.awningSide == AwningSide.LEFT) "Links" else "Rechts",
                modifier = Modifier.weight(1f),
                useSurfaceOnLevel = true,
            )
            InfoChip(
                label = "Markise nach",
                value = state.preferredSunDirection.labelDe,
                modifier = Modifier.weight(1f),
                useSurfaceOnLevel = true,
            )
        }
        // Without a compass this notice appears, and the disc also hides its cardinal marks
        // because showCardinals is false.
        if (!state.sensorAvailable) {
            Spacer(Modifier.height(6.dp))
            Text(
                text = "Kein Kompass verfügbar – bitte die Scheibe von Hand ausrichten.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
            )
        }
    }
}
