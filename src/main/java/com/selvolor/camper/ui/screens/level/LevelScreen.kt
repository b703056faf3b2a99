/*
 * Draws a bubble-level screen from the state of LevelViewModel. It collects that state with
 * lifecycle awareness and turns roll and pitch into animated, clamped bubble offsets. It picks
 * accent colours from the level flag and maps the lift targets onto four edge badges. A guidance
 * panel with a headline and two text lines sits above a Canvas, which draws a circular vial, a
 * faint camper outline from drawCamperSilhouette, target rings, a crosshair, tick marks and the
 * bubble. A row of chips shows roll, pitch and total tilt. If the state reports no sensor,
 * composition stops after the panel and shows an error text instead of the dial and chips.
 */
package com.selvolor.camper.ui.screens.level

import android.app.Application
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvolor.camper.ui.components.InfoChip
import com.selvolor.camper.ui.level.LevelViewModel
import com.selvolor.camper.ui.level.LiftTarget
import com.selvolor.camper.ui.theme.AlignBad
import com.selvolor.camper.ui.theme.AlignOk
import com.selvolor.camper.ui.theme.ForestDeep
import com.selvolor.camper.ui.theme.ForestMid
import com.selvolor.camper.ui.theme.SandLight
import com.selvolor.camper.ui.theme.SunGold
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The default view model comes from viewModel(), so it is scoped to the nearest
 * ViewModelStoreOwner and survives recomposition. LevelViewModel.Factory receives the application
 * context cast to Application.
 */
@Composable
fun LevelScreen(
    modifier: Modifier = Modifier,
    viewModel: LevelViewModel = viewModel(
        factory = LevelViewModel.Factory(LocalContext.current.applicationContext as Application),
    ),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED by
    // default. Sensor-driven state therefore stops causing recomposition while the screen is in
    // the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Tints the halo around the dial in the Canvas: AlignOk when level, ForestMid otherwise.
    // Colour changes are animated rather than switched.
    val accent by animateColorAsState(
        targetValue = if (state.isLevel) AlignOk else ForestMid,
        label = "levelAccent",
    )
    // Drives the guidance panel's gradient, border and headline colour, switching between AlignOk
    // and AlignBad.
    val guideAccent by animateColorAsState(
        targetValue = if (state.isLevel) AlignOk else AlignBad,
        label = "levelGuide",
    )
    // Roll becomes a horizontal fraction: degrees divided by 8 and clamped to [-1, 1], so the
    // bubble is fully deflected at ±8°. For example, roll 2° gives 0.25 and roll -12° gives -1.
    // The 180 ms tween smooths jumps between successive readings.
    val bubbleX by animateFloatAsState(
        targetValue = (state.rollDeg / 8f).coerceIn(-1f, 1f),
        animationSpec = tween(180, easing = FastOutSlowInEasing),
        label = "bubbleX",
    )
    // Pitch uses the same scaling on the vertical axis. Because canvas y grows downward, positive
    // pitch moves the bubble toward the HINTEN badge; for example, pitch 4° gives 0.5, which is
    // half the maximum offset down.
    val bubbleY by animateFloatAsState(
        targetValue = (state.pitchDeg / 8f).coerceIn(-1f, 1f),
        animationSpec = tween(180, easing = FastOutSlowInEasing),
        label = "bubbleY",
    )
    // The infinite transition swings between 0.92 and 1.08 over 1100 ms, reversing each time. It
    // keeps running in every state, but only the target fill reads it, and only while level.
    val transition = rememberInfiniteTransition(label = "levelPulse")
    val pulse by transition.animateFloat(
        initialValue = 0.92f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(1100, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulseScale",
    )

    // Each edge flag is true when any lift target names that side or one of its two corners. A
    // corner target such as FRONT_LEFT therefore lights both the front and the left badge. An
    // empty target list leaves all four flags false.
    val highlightFront = state.liftTargets.any {
        it == LiftTarget.FRONT || it == LiftTarget.FRONT_LEFT || it == LiftTarget.FRONT_RIGHT
    }
    val highlightRear = state.liftTargets.any {
        it == LiftTarget.REAR || it == LiftTarget.REAR_LEFT || it == LiftTarget.REAR_RIGHT
    }
    val highlightLeft = state.liftTargets.any {
        it == LiftTarget.LEFT || it == LiftTarget.FRONT_LEFT || it == LiftTarget.REAR_LEFT
    }
    val highlightRight = state.liftTargets.any {
        it == LiftTarget.RIGHT || it == LiftTarget.FRONT_RIGHT || it == LiftTarget.REAR_RIGHT
    }

    // The outer Box paints the full-screen vertical gradient, and its children are stacked on top
    // of it in order.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFFE8F2EC), SandLight, Color(0xFFFFF1E0)),
                ),
            ),
    ) {
        // A 220 dp radial glow is placed at the top, green-tinted when level and gold otherwise.
        // It is declared before the Column so it is drawn behind the text.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp)
                .align(Alignment.TopCenter)
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            if (state.isLevel) AlignOk.copy(alpha = 0.22f) else SunGold.copy(alpha = 0.20f),
                            Color.Transparent,
                        ),
                    ),
                ),
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = "Libelle",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = ForestDeep,
            )
            // The subtitle tells the user to lay the phone flat with its top edge toward the
            // seats. The VORNE badge at the top of the dial assumes this orientation.
            Text(
                text = "Handy flach · Oberseite = VORNE (Sitze)",
                style = MaterialTheme.typography.bodySmall,
                color = ForestMid,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(8.dp))

            // Anweisung sofort sichtbar über dem Kamper
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(118.dp)
                    .background(
                        brush = Brush.horizontalGradient(
                            listOf(
                                guideAccent.copy(alpha = 0.14f),
                                Color.White.copy(alpha = 0.88f),
                                guideAccent.copy(alpha = 0.14f),
                            ),
                        ),
                        shape = RoundedCornerShape(18.dp),
                    )
                    .border(
                        width = 1.5.dp,
                        color = guideAccent.copy(alpha = 0.45f),
                        shape = RoundedCornerShape(18.dp),
                    )
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // When level, the headline gets a check-mark prefix. Every text in the panel is
                // limited to one line with an ellipsis, so content fits the panel's fixed 118 dp
                // height.
                Text(
                    text = if (state.isLevel) "✓  ${state.liftHeadline}" else state.liftHeadline,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = guideAccent,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = state.line1,
                    style = MaterialTheme.typography.titleSmall,
                    color = ForestDeep,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = state.line2,
                    style = MaterialTheme.typography.titleSmall,
                    color = ForestDeep,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            Spacer(Modifier.height(8.dp))

            // Column is inline, so this return leaves LevelScreen itself. The header and guidance
            // panel already emitted stay visible, while the dial, chips and hint below are
            // skipped.
            if (!state.sensorAvailable) {
                Text("Kein Beschleunigungssensor verfügbar.", color = MaterialTheme.colorScheme.error)
                return
            }

            // weight(1f) gives the dial box all the vertical space left after the header, panel,
            // chips and hint.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp),
            ) {
                // The Canvas padding of 44 dp sideways and 36 dp vertically keeps the dial clear
                // of the DirectionBadges aligned to the edges of the same Box.
                Canvas(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 44.dp, vertical = 36.dp),
                ) {
                    // The dial radius is 46% of the shorter canvas side, so the ring always fits.
                    // For a 300 × 400 px canvas, the radius is 138 px and the centre is (150,
                    // 200).
                    val radius = min(size.width, size.height) * 0.46f
                    val center = Offset(size.width / 2f, size.height / 2f)

                    // The halo is clipped at 1.25 × radius, while its gradient runs out to 1.35 ×
                    // radius. The circle's edge is therefore still faintly tinted rather than
                    // fully transparent.
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(accent.copy(alpha = 0.14f), Color.Transparent),
                            center = center,
                            radius = radius * 1.35f,
                        ),
                        radius = radius * 1.25f,
                        center = center,
                    )

                    // The liquid gradient's centre is shifted up and left by 0.15 r and 0.2 r,
                    // which lightens the upper-left part of the vial.
                    val liquidColors = listOf(
                        Color(0xFFD8EFC4),
                        Color(0xFFB7D99A),
                        Color(0xFF8FBF6E).copy(alpha = 0.85f),
                    )
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = liquidColors,
                            center = Offset(
                                center.x - radius * 0.15f,
                                center.y - radius * 0.2f,
                            ),
                            radius = radius * 1.15f,
                        ),
                        radius = radius,
                        center = center,
                    )
                    // The dark rim stroke is followed by a thinner white stroke inset by 3.5 px,
                    // which reads as a highlight just inside the rim.
                    drawCircle(
                        color = ForestDeep.copy(alpha = 0.45f),
                        radius = radius,
                        center = center,
                        style = Stroke(width = 5f),
                    )
                    drawCircle(
                        color = Color.White.copy(alpha = 0.4f),
                        radius = radius - 3.5f,
                        center = center,
                        style = Stroke(width = 2f),
                    )

                    // The camper silhouette is sized from 0.52 × radius and drawn at 10% alpha, so
                    // it stays a faint backdrop under the rings and bubble.
                    drawCamperSilhouette(
                        center = center,
                        halfLen = radius * 0.52f,
                        color = ForestDeep.copy(alpha = 0.10f),
                    )

                    // The filled target pulses only when level. With radius 138, 0.24 r is about
                    // 33.1 px, and the pulse scales it between about 30.5 and 35.8 px. The ring
                    // drawn next stays at a fixed 0.24 r, so the fill alternately grows past it
                    // and shrinks inside it.
                    val targetRadius = radius * 0.24f * if (state.isLevel) pulse else 1f
                    val targetFill = if (state.isLevel) {
                        Color.White.copy(alpha = 0.35f)
                    } else {
                        Color.White.copy(alpha = 0.18f)
                    }
                    val targetRing = ForestDeep.copy(alpha = 0.55f)
                    val centerRing = ForestDeep.copy(alpha = 0.35f)

                    drawCircle(
                        color = targetFill,
                        radius = targetRadius,
                        center = center,
                    )
                    drawCircle(
                        color = targetRing,
                        radius = radius * 0.24f,
                        center = center,
                        style = Stroke(width = 3f),
                    )
                    drawCircle(
                        color = centerRing,
                        radius = radius * 0.18f,
                        center = center,
                        style = Stroke(width = 1.5f),
                    )

                    // The horizontal and vertical crosshair lines each span ±0.9 r, stopping short
                    // of the rim.
                    drawLine(
                        color = ForestDeep.copy(alpha = 0.20f),
                        start = Offset(center.x - radius * 0.9f, center.y),
                        end = Offset(center.x + radius * 0.9f, center.y),
                        strokeWidth = 2f,
                        cap = StrokeCap.Round,
                    )
                    drawLine(
                        color = ForestDeep.copy(alpha = 0.20f),
                        start = Offset(center.x, center.y - radius * 0.9f),
                        end = Offset(center.x, center.y + radius * 0.9f),
                        strokeWidth = 2f,
                        cap = StrokeCap.Round,
                    )
                    // Eight tick marks are drawn, one every 45°. Each is a short vertical segment
                    // from 0.94 r to 0.84 r above the centre, rotated about the centre by the loop
                    // angle.
                    for (deg in 0 until 360 step 45) {
                        rotate(degrees = deg.toFloat(), pivot = center) {
                            drawLine(
                                color = ForestDeep.copy(alpha = 0.25f),
                                start = Offset(center.x, center.y - radius * 0.94f),
                                end = Offset(center.x, center.y - radius * 0.84f),
                                strokeWidth = 2.5f,
                                cap = StrokeCap.Round,
                            )
                        }
                    }

                    // The bubble centre moves up to 0.68 r along each axis. With a bubble radius
                    // of 0.15 r, a full deflection on one axis puts the bubble edge at 0.83 r,
                    // inside the rim.
                    val maxOffset = radius * 0.68f
                    val bx = center.x + (bubbleX * maxOffset)
                    val by = center.y + (bubbleY * maxOffset)
                    val bubbleRadius = radius * 0.15f

                    // The bubble is built in layers: a soft shadow shifted 1.5 px right and 2 px
                    // down, a slightly larger tinted halo, the glossy body, its outline, a small
                    // specular dot up-left and a faint shade low-right.
                    drawCircle(
                        color = Color(0x22000000),
                        radius = bubbleRadius * 1.08f,
                        center = Offset(bx + 1.5f, by + 2f),
                    )
                    drawCircle(
                        color = Color(0xFF5E7A52).copy(alpha = 0.35f),
                        radius = bubbleRadius * 1.06f,
                        center = Offset(bx, by),
                    )
                    // The body gradient is centred up-left of the bubble and spreads to 1.2 × its
                    // radius, giving a lit, rounded look.
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                Color(0xFFFFFFF8),
                                Color(0xEEF7FFF0),
                                Color(0xCCE8F5D8),
                            ),
                            center = Offset(bx - bubbleRadius * 0.25f, by - bubbleRadius * 0.3f),
                            radius = bubbleRadius * 1.2f,
                        ),
                        radius = bubbleRadius,
                        center = Offset(bx, by),
                    )
                    drawCircle(
                        color = Color(0xFF4A6340).copy(alpha = 0.45f),
                        radius = bubbleRadius,
                        center = Offset(bx, by),
                        style = Stroke(width = 1.8f),
                    )
                    drawCircle(
                        color = Color.White.copy(alpha = 0.9f),
                        radius = bubbleRadius * 0.22f,
                        center = Offset(bx - bubbleRadius * 0.32f, by - bubbleRadius * 0.35f),
                    )
                    drawCircle(
                        color = Color(0xFF6B8F5A).copy(alpha = 0.12f),
                        radius = bubbleRadius * 0.55f,
                        center = Offset(bx + bubbleRadius * 0.08f, by + bubbleRadius * 0.22f),
                    )
                }

                // Rand-Badges (stets sichtbar)
                DirectionBadge(
                    text = "VORNE · Sitze",
                    modifier = Modifier.align(Alignment.TopCenter),
                    highlight = highlightFront,
                )
                // The rear badge sits at the bottom edge, matching positive pitch pushing the
                // bubble downward.
                DirectionBadge(
                    text = "HINTEN · Betten",
                    modifier = Modifier.align(Alignment.BottomCenter),
                    highlight = highlightRear,
                )
                // The side badges use compact padding so their narrow labels take less of the
                // dial's horizontal space.
                DirectionBadge(
                    text = "LINKS",
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 2.dp),
                    highlight = highlightLeft,
                    compact = true,
                )
                DirectionBadge(
                    text = "RECHTS",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 2.dp),
                    highlight = highlightRight,
                    compact = true,
                )
            }

            Spacer(Modifier.height(8.dp))
            // Three chips share the row equally through weight(1f), spaced 8 dp apart.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // String.format uses the default locale, so the decimal separator follows the
                // device. For example, 2.3° is shown as "2,3°" under a German locale.
                InfoChip(
                    label = "Quer (L/R)",
                    value = "${"%.1f".format(state.rollDeg)}°",
                    modifier = Modifier.weight(1f),
                    useSurfaceOnLevel = true,
                )
                InfoChip(
                    label = "Längs (V/H)",
                    value = "${"%.1f".format(state.pitchDeg)}°",
                    modifier = Modifier.weight(1f),
                    useSurfaceOnLevel = true,
                )
                // Total tilt is rounded to a whole degree, so 3.4 shows as 3°. roundToInt throws
                // IllegalArgumentException if the value is NaN.
                InfoChip(
                    label = "Gesamt",
                    value = "${state.totalTiltDeg.roundToInt()}°",
                    modifier = Modifier.weight(1f),
                    useSurfaceOnLevel = true,
                )
            }
            Spacer(Modifier.height(6.dp))
            // This hint explains that the side or corner named in the panel is the one to raise.
            Text(
                text = "Angabe = Seite oder Ecke anheben",
                style = MaterialTheme.typography.labelMedium,
                color = ForestMid,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}

/**
 * Highlighting switches the background, text and border to AlignBad tones. The caller's modifier
 * is applied before the background, so any padding it carries, such as 2 dp at the side, acts as
 * an outer margin rather than space inside the badge.
 */
@Composable
private fun DirectionBadge(
    text: String,
    modifier: Modifier = Modifier,
    highlight: Boolean,
    compact: Boolean = false,
) {
    val bg = if (highlight) AlignBad.copy(alpha = 0.20f) else Color.White.copy(alpha = 0.94f)
    val fg = if (highlight) AlignBad else ForestDeep
    val border = if (highlight) AlignBad.copy(alpha = 0.55f) else ForestDeep.copy(alpha = 0.20f)
    Text(
        text = text,
        modifier = modifier
            .background(bg, RoundedCornerShape(10.dp))
            .border(1.dp, border, RoundedCornerShape(10.dp))
            .padding(
                horizontal = if (compact) 8.dp else 10.dp,
                vertical = 5.dp,
            ),
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Bold,
        color = fg,
        maxLines = 1,
    )
}

/**
 * The silhouette is sized from halfLen and centred on center: width is 0.72 × halfLen and height
 * is 1.35 × halfLen. For halfLen 72, that gives 51.8 × 97.2 px. The body starts 12% down and spans
 * 78% of the height. A narrower block, 76% as wide and 22% as tall, sits at the top toward VORNE.
 * A gold strip is drawn just outside the body's right edge, from 28% to 66% of the height.
 */
private fun DrawScope.drawCamperSilhouette(
    center: Offset,
    halfLen: Float,
    color: Color,
) {
    val w = halfLen * 0.72f
    val h = halfLen * 1.35f
    val left = center.x - w / 2f
    val top = center.y - h / 2f
    drawRoundRect(
        color = color,
        topLeft = Offset(left, top + h * 0.12f),
        size = Size(w, h * 0.78f),
        cornerRadius = CornerRadius(w * 0.12f, w * 0.12f),
    )
    drawRoundRect(
        color = color,
        topLeft = Offset(left + w * 0.12f, top),
        size = Size(w * 0.76f, h * 0.22f),
        cornerRadius = CornerRadius(w * 0.10f, w * 0.10f),
    )
    drawRoundRect(
        color = SunGold.copy(alpha = 0.22f),
        topLeft = Offset(left + w, top + h * 0.28f),
        size = Size(w * 0.22f, h * 0.38f),
        cornerRadius = CornerRadius(6f, 6f),
    )
}
