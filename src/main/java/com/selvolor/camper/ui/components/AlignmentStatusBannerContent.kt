/*
 * Renders the alignment status banner from a pair holding a "perfect" flag and a direction label.
 * It is typed with an AnimatedContentScope receiver so it can serve as AnimatedContent's content
 * lambda keyed by that pair, though the body never uses the scope. The flag alone selects the
 * gradient background, the accent colour, the icon and the title, and the label appears only in
 * the perfect case.
 */
package com.selvolor.camper.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.selvolor.camper.ui.theme.AlignBad
import com.selvolor.camper.ui.theme.AlignOk

/**
 * Kept as a property holding a lambda, so callers pass it by reference rather than calling a
 * composable function.
 */
internal object AlignmentStatusBannerContent {
    // Content of the alignment status banner: (perfect, directionLabel)
    val forState: @Composable AnimatedContentScope.(Pair<Boolean, String>) -> Unit =
        { (perfect, directionLabel) ->
            val bg =
                if (perfect) {
                    // In the perfect case the gradient fades from 18% to 8% alpha of AlignOk, from
                    // left to right.
                    Brush.horizontalGradient(
                        listOf(
                            AlignOk.copy(alpha = 0.18f),
                            AlignOk.copy(alpha = 0.08f),
                        ),
                    )
                } else {
                    // The off-target gradient uses slightly lower alphas (14% to 6%) of AlignBad.
                    Brush.horizontalGradient(
                        listOf(
                            AlignBad.copy(alpha = 0.14f),
                            AlignBad.copy(alpha = 0.06f),
                        ),
                    )
                }
            val accent =
                if (perfect) {
                    // The accent tints both the icon and, at 15% alpha, its circular backdrop.
                    AlignOk
                } else {
                    AlignBad
                }
            val title =
                if (perfect) {
                    "Perfekt! Markise zeigt nach " + directionLabel + "."
                } else {
                    "Noch nicht optimal ausgerichtet."
                }
            Row(
                modifier =
                    Modifier.fillMaxWidth()
                        .background(bg, RoundedCornerShape(16.dp))
                        .padding(
                            horizontal = 14.dp,
                            vertical = 10.dp,
                        ),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A 40dp circle around a 26dp icon leaves a 7dp ring of tinted backdrop on each
                // side, since (40 − 26) / 2 = 7.
                Box(
                    modifier =
                        Modifier.size(40.dp).background(
                            color = accent.copy(alpha = 0.15f),
                            shape = CircleShape,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // With a null contentDescription, screen readers rely on the title text to
                    // convey the state.
                    Icon(
                        imageVector =
                            if (perfect) {
                                Icons.Rounded.CheckCircle
                            } else {
                                Icons.Rounded.Cancel
                            },
                        contentDescription = null,
                        modifier = Modifier.size(26.dp),
                        tint = accent,
                    )
                }
                // weight(1f) gives the title all the width left after the icon and the 12dp gap,
                // and maxLines = 2 lets a long direction label wrap once instead of pushing the
                // row wider.
                Text(
                    text = title,
                    modifier = Modifier.weight(1.0f),
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 2,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }
}
