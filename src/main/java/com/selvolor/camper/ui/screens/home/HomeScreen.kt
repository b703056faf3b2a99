/*
 * Draws the home screen: a header with the app name, an optional trial notice and a compact
 * weather strip, above a grid of ten tappable tiles. Each tile opens one feature through a
 * callback passed in by the caller. HomeScreen builds the tile list from those callbacks and the
 * preferred sun direction, splits it into rows of two, and hands each entry to FeatureTile, which
 * draws it and forwards taps. Header and grid fade in on first display from one shared target
 * value. Weather is not loaded here: the caller supplies the report, the loading flag and the
 * error.
 */
package com.selvolor.camper.ui.screens.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Calculate
import androidx.compose.material.icons.outlined.CrisisAlert
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.LocalGroceryStore
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Straighten
import androidx.compose.material.icons.outlined.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.selvolor.camper.domain.model.PreferredSunDirection
import com.selvolor.camper.domain.weather.WeatherReport
import com.selvolor.camper.trial.TrialConfig
import com.selvolor.camper.ui.components.WeatherStrip
import com.selvolor.camper.ui.theme.AlignBad
import com.selvolor.camper.ui.theme.ForestDeep
import com.selvolor.camper.ui.theme.ForestMid
import com.selvolor.camper.ui.theme.SandLight
import com.selvolor.camper.ui.theme.SunGold

/**
 * Every navigation callback is required, while the sun direction and weather inputs have defaults.
 * With a null report, no loading and no error, WeatherStrip is still shown and decides for itself
 * what to draw.
 */
@Composable
fun HomeScreen(
    onOpenAlign: () -> Unit,
    onOpenLevel: () -> Unit,
    onOpenSun: () -> Unit,
    onOpenSupplies: () -> Unit,
    onOpenChecklist: () -> Unit,
    onOpenTripCost: () -> Unit,
    onOpenAlarm: () -> Unit,
    onOpenSos: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenHelp: () -> Unit,
    modifier: Modifier = Modifier,
    preferredSunDirection: PreferredSunDirection = PreferredSunDirection.SW,
    weatherReport: WeatherReport? = null,
    weatherLoading: Boolean = false,
    weatherError: String? = null,
) {
    // Starts at 0 so the first frame draws header and grid fully transparent.
    var appear by remember { mutableFloatStateOf(0f) }
    // The Unit key runs this once, when HomeScreen enters composition. Switching the target to 1
    // then starts both fades.
    LaunchedEffect(Unit) { appear = 1f }
    // Both animations follow the same target, but the header takes 500 ms and the grid 700 ms, so
    // the grid finishes fading in after the header.
    val headerAlpha by animateFloatAsState(
        targetValue = appear,
        animationSpec = tween(500),
        label = "homeHeader",
    )
    val gridAlpha by animateFloatAsState(
        targetValue = appear,
        animationSpec = tween(700),
        label = "homeGrid",
    )

    // The list is rebuilt only when a callback instance or the sun direction changes. Callers that
    // pass freshly created lambdas on every recomposition rebuild it each time.
    val features = remember(
        onOpenAlign,
        onOpenLevel,
        onOpenSun,
        onOpenSupplies,
        onOpenChecklist,
        onOpenTripCost,
        onOpenAlarm,
        onOpenSos,
        onOpenSettings,
        onOpenHelp,
        preferredSunDirection,
    ) {
        // The order here sets the grid layout: entries are paired in sequence, so the first two
        // share the top row and the last two share the bottom row.
        listOf(
            HomeFeature(
                id = "align",
                title = "Ausrichten",
                subtitle = preferredSunDirection.labelDe,
                icon = Icons.Outlined.Explore,
                accent = ForestDeep,
                onClick = onOpenAlign,
            ),
            HomeFeature(
                id = "level",
                title = "Libelle",
                subtitle = "vorne / hinten",
                icon = Icons.Outlined.Straighten,
                accent = ForestMid,
                onClick = onOpenLevel,
            ),
            HomeFeature(
                id = "sun",
                title = "Sonne",
                subtitle = "Frühstück & Abend",
                icon = Icons.Outlined.WbSunny,
                accent = SunGold,
                onClick = onOpenSun,
            ),
            HomeFeature(
                id = "supplies",
                title = "Vorräte",
                subtitle = "Wasser · Strom · Gas",
                icon = Icons.Outlined.LocalGroceryStore,
                accent = ForestMid,
                onClick = onOpenSupplies,
            ),
            HomeFeature(
                id = "checklist",
                title = "Wartung",
                subtitle = "TÜV & Checkliste",
                icon = Icons.Outlined.Build,
                accent = ForestDeep,
                onClick = onOpenChecklist,
            ),
            HomeFeature(
                id = "cost",
                title = "Reisekosten",
                subtitle = "Etappen planen",
                icon = Icons.Outlined.Calculate,
                accent = SunGold,
                onClick = onOpenTripCost,
            ),
            HomeFeature(
                id = "alarm",
                title = "Alarm",
                subtitle = "Bereitschaft",
                icon = Icons.Outlined.Security,
                accent = ForestDeep,
                onClick = onOpenAlarm,
            ),
            HomeFeature(
                id = "sos",
                title = "SOS",
                subtitle = "Notruf & GPS",
                icon = Icons.Outlined.CrisisAlert,
                accent = AlignBad,
                onClick = onOpenSos,
            ),
            HomeFeature(
                id = "settings",
                title = "Mehr",
                subtitle = "Einstellungen",
                icon = Icons.Outlined.Settings,
                accent = ForestMid,
                onClick = onOpenSettings,
            ),
            HomeFeature(
                id = "help",
                title = "Hilfe",
                subtitle = "Kurzanleitung",
                icon = Icons.Outlined.HelpOutline,
                accent = ForestMid,
                onClick = onOpenHelp,
            ),
        )
    }

    // Ten entries chunked by two give five rows of exactly two tiles each. The list is recomputed
    // only when features changes.
    val rows = remember(features) { features.chunked(2) }

    // The outer box paints a vertical gradient over the whole screen: the background colour, then
    // a faint primary tint in the middle, then the background colour again.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        MaterialTheme.colorScheme.background,
                        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f),
                        MaterialTheme.colorScheme.background,
                    ),
                ),
            ),
    ) {
        // A 140 dp glow pinned to the top, fading from a light gold to fully transparent. It is
        // declared before the content column, so it is drawn underneath it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
                .align(Alignment.TopCenter)
                .background(
                    Brush.radialGradient(
                        listOf(
                            SunGold.copy(alpha = 0.18f),
                            SandLight.copy(alpha = 0f),
                        ),
                    ),
                ),
        )
        // The content column sits on top of both backgrounds and holds the header, a gap and the
        // grid.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp, vertical = 6.dp),
        ) {
            // The fade is applied in graphicsLayer, so changing the alpha on each frame redraws
            // the header without measuring or laying it out again.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer { alpha = headerAlpha },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "NivoCamper",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.headlineMedium,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = "by Anna und Ben",
                    color = MaterialTheme.colorScheme.secondary,
                    style = MaterialTheme.typography.labelLarge,
                    textAlign = TextAlign.Center,
                )
                // The notice appears only while TrialConfig reports an active trial. It is re-read
                // whenever this part recomposes.
                if (TrialConfig.isActive()) {
                    val days = TrialConfig.daysRemaining()
                    // Zero or negative days show the last-day wording. Otherwise the count gets a
                    // plural suffix, so 1 gives "1 Tag" and 3 gives "3 Tage".
                    Text(
                        text = if (days <= 0L) {
                            "Testversion – letzter Tag (${TrialConfig.expiresLabelDe()})"
                        } else {
                            "Testversion bis ${TrialConfig.expiresLabelDe()} · noch $days Tag${if (days == 1L) "" else "e"}"
                        },
                        color = SunGold,
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                }
                Spacer(Modifier.height(4.dp))
                // The compact form keeps the strip small, leaving as much height as possible for
                // the grid.
                WeatherStrip(
                    report = weatherReport,
                    loading = weatherLoading,
                    error = weatherError,
                    compact = true,
                )
            }

            Spacer(Modifier.height(6.dp))

            // weight(1f) gives the grid all the height left after the header and the 6 dp gap.
            // That makes the tiles grow or shrink with the screen rather than scroll.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .graphicsLayer { alpha = gridAlpha },
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each row also has weight 1f, so the rows share the grid height equally. With
                // five rows and four 6 dp gaps, each row gets one fifth of the remaining height
                // minus 24 dp.
                rows.forEach { rowFeatures ->
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Each tile takes an equal share of the row width and fills the row
                        // height.
                        rowFeatures.forEach { feature ->
                            FeatureTile(
                                feature = feature,
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxHeight(),
                            )
                        }
                        // For an odd-length list, the last row would hold one tile. This spacer
                        // takes the second half of that row, so the lone tile keeps half the width
                        // instead of stretching across it.
                        if (rowFeatures.size == 1) {
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}

/**
 * FeatureTile is stateless. It reads only the fields of the entry it is given and calls onClick on
 * tap.
 */
@Composable
private fun FeatureTile(
    feature: HomeFeature,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters here. Clipping comes first, so the background and the tap ripple
    // follow the rounded corners. Padding comes after clickable, so the padded border is part of
    // the tap target.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.94f))
            .clickable(onClick = feature.onClick)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 30 dp badge uses a faint version of the tile's accent colour behind a 16 dp icon
        // tinted with the full accent.
        Box(
            modifier = Modifier
                .size(30.dp)
                .background(feature.accent.copy(alpha = 0.14f), RoundedCornerShape(9.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no content description, leaving the title text beside it to name the
            // tile.
            Icon(
                imageVector = feature.icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = feature.accent,
            )
        }
        // weight(1f) gives the text the width left after the badge and the 8 dp gap.
        Column(
            modifier = Modifier.weight(1f),
        ) {
            // Title and subtitle are each capped at one line and end in an ellipsis, so a narrow
            // tile cuts long labels short instead of growing taller.
            Text(
                text = feature.title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = feature.subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
