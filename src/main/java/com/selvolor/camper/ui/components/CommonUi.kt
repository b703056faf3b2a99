package com.selvolor.camper.ui.components

import android.Manifest
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Screen title in the primary colour; the subtitle, when given, sits below it in a muted tone.
 */
@Composable
fun SectionHeader(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.headlineSmall,
        )
        if (subtitle != null) {
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Small label over value tile. useSurfaceOnLevel puts it on the plain surface colour, so it stands
 * out on a tinted card; otherwise it uses surfaceVariant.
 */
@Composable
fun InfoChip(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    useSurfaceOnLevel: Boolean = false,
) {
    val background = if (useSurfaceOnLevel) {
        MaterialTheme.colorScheme.surface
    } else {
        MaterialTheme.colorScheme.surfaceVariant
    }
    Column(
        modifier = modifier
            .background(background, RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            text = value,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/** Same card look as Help: rounded surface with a title and a 12 dp gap below. */
@Composable
fun TitledCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp)
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.9f), RoundedCornerShape(18.dp))
            .padding(16.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        content()
    }
}

/** Asks for fine and coarse location through [launcher] (Sun and SOS screens). */
@Composable
fun LocationPermissionButton(launcher: ActivityResultLauncher<Array<String>>) {
    Button(
        onClick = {
            launcher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        },
    ) { Text("Standort freigeben") }
}

/**
 * Alignment status banner; it animates between the perfect and the not-yet state, and the
 * direction label only shows in the perfect one.
 */
@Composable
fun AlignmentStatusBanner(
    isPerfect: Boolean,
    directionLabel: String,
    modifier: Modifier = Modifier,
) {
    AnimatedContent(
        targetState = isPerfect to directionLabel,
        modifier = modifier,
        label = "alignBanner",
        content = AlignmentStatusBannerContent.forState,
    )
}
