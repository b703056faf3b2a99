/*
 * Draws a top-down camper inside a circular bubble on a Compose Canvas. One CamperLayout is
 * painted twice: once clipped to everything outside the disc, with extra detail, and once clipped
 * to the disc and rotated by discRotationDeg, so only the inner part turns. A rim, green when
 * isPerfect, and optional compass letters turned against deviceHeadingDeg are drawn on top. When
 * interactive, a drag reports each change in angle around the disc center through onRotateBy; the
 * drawing only turns when the caller passes a new discRotationDeg. The pointer handler and the
 * canvas both build the layout from the same size and awningSide, so the drag pivot matches the
 * drawn disc.
 */
package com.selvolor.camper.ui.components

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.tooling.preview.Preview
import com.selvolor.camper.domain.model.AwningSide
import com.selvolor.camper.domain.model.CompassHeadings
import com.selvolor.camper.ui.theme.AlignOk
import com.selvolor.camper.ui.theme.SelvoLorTheme
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Kreiszeichnung — **nur der Wohnwagen dreht** (Draufsicht).
 * - Äußere Parkwelt: neutral, **ohne Floor-Plan** und **ohne Himmelsrichtung**
 * - Mittlere Blase: Wohnwagen dreht mit `discRotationDeg`
 * - Himmelsrichtungen (außerhalb): **optional**, Drehung per `deviceHeadingDeg`
 */
@Composable
fun CamperAlignmentDisc(
    discRotationDeg: Float,
    awningSide: AwningSide,
    isPerfect: Boolean,
    interactive: Boolean,
    onRotateBy: (deltaDeg: Float) -> Unit,
    modifier: Modifier = Modifier,
    deviceHeadingDeg: Float = 0f,
    /** Außerhalb: kleine, unauffällige Himmelsrichtungen ja/nein */
    showCardinals: Boolean = true,
) {
    // Previous pointer angle in radians. NaN means no drag is active, so the first onDrag after a
    // reset only records an angle and reports no delta.
    var lastAngle by remember { mutableFloatStateOf(Float.NaN) }

    val dragModifier = if (interactive) {
        // Keyed on awningSide so the gesture detector restarts when the side changes, because the
        // pivot depends on it.
        Modifier.pointerInput(awningSide) {
            detectDragGestures(
                onDragStart = { offset ->
                    val c = discPivot(size.width.toFloat(), size.height.toFloat(), awningSide)
                    lastAngle = atan2(offset.y - c.y, offset.x - c.x)
                },
                onDragEnd = { lastAngle = Float.NaN },
                onDragCancel = { lastAngle = Float.NaN },
                onDrag = { change, _ ->
                    val c = discPivot(size.width.toFloat(), size.height.toFloat(), awningSide)
                    val angle = atan2(change.position.y - c.y, change.position.x - c.x)
                    if (!lastAngle.isNaN()) {
                        // atan2 returns values in -π..π. Crossing the negative x axis, for example
                        // from 179° to -179°, gives a raw delta of -358°. The two checks below
                        // wrap it to +2°.
                        var delta = Math.toDegrees((angle - lastAngle).toDouble()).toFloat()
                        if (delta > 180f) delta -= 360f
                        if (delta < -180f) delta += 360f
                        onRotateBy(delta)
                    }
                    lastAngle = angle
                    change.consume()
                },
            )
        }
    } else {
        Modifier
    }

    // The drag modifier is chained onto the same full-size canvas, so touch positions share the
    // drawing's coordinate space.
    Canvas(modifier = modifier.fillMaxSize().then(dragModifier)) {
        val w = size.width
        val h = size.height
        // The layout supplies the body bounds, body size, disc center and radius used by every
        // drawing helper below.
        val layout = CamperLayout.fromCanvas(w, h, awningSide)

        drawNeutralGround(w, h)

        // Oberes Segment: stationärer „World“-Ring (kein Boden), außerhalb der Blase
        val ringPath = Path().apply {
            // One circle path serves as the clip for both passes: inside the bubble and outside
            // it.
            addOval(Rect(center = layout.discCenter, radius = layout.discRadius))
        }
        // Difference clipping draws only outside the circle, so the tyres, struts and red dots of
        // the Outer level never rotate.
        clipPath(ringPath, ClipOp.Difference) {
            drawCamperTopDown(layout, DetailLevel.Outer)
        }

        // Bubble level: mittlere Blase — Wohnwagen dreht
        clipPath(ringPath) {
            // Rotates the canvas about the disc center; positive degrees turn clockwise on screen.
            withTransform({ rotate(discRotationDeg, layout.discCenter) }) {
                drawCamperTopDown(layout, DetailLevel.Bubble)
            }
        }

        // Drawn after both clipped passes and without a clip, so the rim covers the seam between
        // the static and rotating camper.
        drawBubbleRim(layout.discCenter, layout.discRadius, isPerfect)
        if (showCardinals) {
            drawSubtleCardinals(layout.discCenter, layout.discRadius, deviceHeadingDeg)
        }
    }
}

/**
 * Recomputes the layout from the pixel size of the input area, so the pivot equals
 * layout.discCenter used by the canvas.
 */
private fun discPivot(w: Float, h: Float, awningSide: AwningSide): Offset =
    CamperLayout.fromCanvas(w, h, awningSide).discCenter

/** Neutrales Umfeld: weicher, radialer Schatten ohne jeden Gebäude-Bezug */
private fun DrawScope.drawNeutralGround(w: Float, h: Float) {
    // A faint dark radial gradient inside an oval below the disc center, giving a soft ground
    // shadow.
    drawOval(
        brush = Brush.radialGradient(
            colors = listOf(
                Color(0x1A000000),
                Color.Transparent,
            ),
            center = Offset(w / 2f, h * 0.52f),
            radius = w * 0.36f,
        ),
        topLeft = Offset(w * 0.2f, h * 0.3f),
        size = Size(w * 0.6f, h * 0.46f),
    )
}

private fun DrawScope.drawBubbleRim(center: Offset, radius: Float, isPerfect: Boolean) {
    // The rim uses AlignOk when aligned and near-black otherwise, both at 92% alpha.
    val rim = if (isPerfect) AlignOk else Color(0xFF1A1A1A)
    // The stroke width scales with the radius. For example, a radius of 150 px gives a 4.2 px rim.
    drawCircle(
        color = rim.copy(alpha = 0.92f),
        radius = radius,
        center = center,
        style = Stroke(width = radius * 0.028f),
    )
    // The glow circle has radius 1.3r and its gradient fades out at 1.35r, so it is almost
    // transparent at its edge.
    if (isPerfect) {
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(AlignOk.copy(alpha = 0.18f), Color.Transparent),
                center = center,
                radius = radius * 1.35f,
            ),
            radius = radius * 1.3f,
            center = center,
        )
    }
}

/**
 * Unaufdringliche Himmelsrichtungen ganz außen (gedämpft, Bubble nicht verdecken).
 */
private fun DrawScope.drawSubtleCardinals(
    center: Offset,
    discRadius: Float,
    deviceHeadingDeg: Float,
) {
    // Labels sit just outside the bubble, at 112% of its radius.
    val labelR = discRadius * 1.12f
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.argb(90, 40, 40, 40)
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create(
            Typeface.SANS_SERIF,
            Typeface.BOLD,
        )
    }
    val cardinals = listOf(
        CompassHeadings.NORTH to "N", CompassHeadings.EAST to "O",
        CompassHeadings.SOUTH to "S", CompassHeadings.WEST to "W",
    )
    for ((world, label) in cardinals) {
        // x uses sin and y uses minus cos, so 0° points up and angles grow clockwise. If world
        // minus heading is 90°, sin is 1 and cos is 0, and the label sits directly right of
        // center.
        val a = Math.toRadians((world - deviceHeadingDeg).toDouble())
        val x = center.x + sin(a).toFloat() * labelR
        val y = center.y - cos(a).toFloat() * labelR
        // Overrides the alpha of 90 set above; N stays slightly more visible than the other
        // letters.
        paint.alpha = if (label == "N") 120 else 80
        paint.textSize = discRadius * 0.13f
        // ascent is negative and descent positive, so this shift centers the glyphs vertically on
        // y rather than placing the baseline there.
        val baseline = y - (paint.descent() + paint.ascent()) / 2
        drawContext.canvas.nativeCanvas.drawText(label, x, baseline, paint)
    }
}

/**
 * Every part is placed as a fraction of bodyW and bodyH, so the drawing scales with the layout.
 * Later calls paint over earlier ones.
 */
private fun DrawScope.drawCamperTopDown(layout: CamperLayout, level: DetailLevel) {
    val l = layout.left
    val r = layout.right
    val t = layout.top
    val b = layout.bottom
    val bw = layout.bodyW
    val bh = layout.bodyH
    val c = layout.center

    // ---- Reifen nur im äußeren (World-)Segment ----
    if (level == DetailLevel.Outer) {
        // Each tyre is 10% of the body width and sticks out past the sides: the left one spans
        // l−0.4ww to l+0.6ww, and the right one mirrors it. The two axles sit at 20% and 78% of
        // the body height.
        val ww = bw * 0.10f
        val wh = bh * 0.04f
        listOf(0.20f, 0.78f).forEach { fy ->
            val cy = t + bh * fy
            drawRoundRect(
                color = Color(0xFF2A2A2A),
                topLeft = Offset(l - ww * 0.4f, cy - wh / 2),
                size = Size(ww, wh),
                cornerRadius = CornerRadius(ww * 0.3f, wh * 0.3f),
            )
            drawRoundRect(
                color = Color(0xFF2A2A2A),
                topLeft = Offset(r - ww * 0.6f, cy - wh / 2),
                size = Size(ww, wh),
                cornerRadius = CornerRadius(ww * 0.3f, wh * 0.3f),
            )
        }
    }

    // The awning is drawn before the body, so the body covers anything that overlaps it.
    drawAwning(layout, level)

    // ---- Aufbau oben ----
    val livingTop = t + bh * 0.115f
    val livingBottom = b - bh * 0.035f
    // The living box starts 11.5% of the body height below the top and ends 3.5% above the bottom,
    // leaving room for the cab in front.
    val body = Path().apply {
        addRoundRect(
            RoundRect(
                Rect(l, livingTop, r, livingBottom),
                CornerRadius(bw * 0.05f),
            ),
        )
    }
    drawPath(body, Color(0xFFF5F4F0))
    drawPath(body, Color(0xFFB8B4AC).copy(alpha = 0.55f), style = Stroke(2.5f, join = StrokeJoin.Round))

    val skylight = Color(0xFF3A4550)
    // Two dark roof panels, above and below center, plus a lighter filled and outlined panel at
    // center.
    drawRoundRect(skylight.copy(alpha = 0.9f), Offset(c.x - bw * 0.14f, c.y + bh * 0.12f), Size(bw * 0.28f, bh * 0.055f), CornerRadius(4f))
    drawRoundRect(skylight.copy(alpha = 0.9f), Offset(c.x - bw * 0.14f, c.y - bh * 0.16f), Size(bw * 0.28f, bh * 0.055f), CornerRadius(4f))
    drawRoundRect(Color(0xFFE8E6E0), Offset(c.x - bw * 0.11f, c.y - bh * 0.025f), Size(bw * 0.22f, bh * 0.05f), CornerRadius(5f))
    drawRoundRect(Color(0xFFC8C4BC), Offset(c.x - bw * 0.11f, c.y - bh * 0.025f), Size(bw * 0.22f, bh * 0.05f), CornerRadius(5f), style = Stroke(2f))

    drawLine(Color(0xFFC0BBB3).copy(alpha = 0.8f), Offset(c.x, livingTop + bh * 0.03f), Offset(c.x, livingBottom - bh * 0.05f), strokeWidth = 2.5f, cap = StrokeCap.Round)

    // Cabover
    val cabW = bw * 0.94f
    // The cab is 94% of the body width, centered on c.x, and reaches from the top down into the
    // living box by 2% of the body height.
    val cabL = c.x - cabW / 2
    val cabT = t
    val cabB = livingTop + bh * 0.02f
    val cab = Path().apply {
        moveTo(cabL + cabW * 0.04f, cabB)
        lineTo(cabL + cabW * 0.06f, cabT + bh * 0.05f)
        // The control point lies slightly above cabT, so the front edge bulges outward.
        quadraticTo(c.x, cabT - bh * 0.006f, cabL + cabW * 0.94f, cabT + bh * 0.05f)
        lineTo(cabL + cabW * 0.96f, cabB)
        close()
    }
    drawPath(cab, Color(0xFFEEECE7))
    drawRoundRect(Color(0xFFF0EEE9), Offset(l + bw * 0.02f, livingTop - bh * 0.01f), Size(bw * 0.96f, bh * 0.035f), CornerRadius(bw * 0.04f, bw * 0.03f))

    // Same outline as the cab but inset on all sides, filled dark blue.
    val ws = Path().apply {
        moveTo(cabL + cabW * 0.12f, cabB - bh * 0.008f)
        lineTo(cabL + cabW * 0.16f, cabT + bh * 0.048f)
        quadraticTo(c.x, cabT + bh * 0.016f, cabL + cabW * 0.84f, cabT + bh * 0.048f)
        lineTo(cabL + cabW * 0.88f, cabB - bh * 0.008f)
        close()
    }
    drawPath(ws, Color(0xFF2F4A5E))
    drawRoundRect(Color(0xFFE4E1DA), Offset(cabL + cabW * 0.26f, cabT + bh * 0.062f), Size(cabW * 0.48f, bh * 0.032f), CornerRadius(4f))

    // Light strip and blue bar near the bottom edge of the body.
    drawRoundRect(Color(0xFFE6E3DC), Offset(l + bw * 0.05f, b - bh * 0.07f), Size(bw * 0.9f, bh * 0.055f), CornerRadius(bw * 0.04f, bw * 0.03f))
    drawRoundRect(Color(0xFF3A6A88), Offset(l + bw * 0.3f, b - bh * 0.058f), Size(bw * 0.4f, bh * 0.03f), CornerRadius(3f))

    // Two red dots at the bottom corners appear only outside the bubble.
    if (level == DetailLevel.Outer) {
        drawCircle(Color(0xFFE76F51), bw * 0.028f, Offset(l + bw * 0.16f, b - bh * 0.042f))
        drawCircle(Color(0xFFE76F51), bw * 0.028f, Offset(r - bw * 0.16f, b - bh * 0.042f))
    }
}

/**
 * The awning is 85% of the body width deep and 55% of the body height long. Its top sits 0.45 of
 * its length above center, so it spans center −0.2475bh to center +0.3025bh.
 */
private fun DrawScope.drawAwning(layout: CamperLayout, level: DetailLevel) {
    val bw = layout.bodyW
    val bh = layout.bodyH
    val awningDepth = bw * 0.85f
    val awningLen = bh * 0.55f
    val awningTop = layout.center.y - awningLen * 0.45f
    // For LEFT the awning extends outward from layout.left; for RIGHT it starts at layout.right.
    val left = when (layout.awningSide) {
        AwningSide.LEFT -> layout.left - awningDepth
        AwningSide.RIGHT -> layout.right
    }

    if (level == DetailLevel.Outer) {
        // Three grey struts at 12%, 50% and 88% of the awning length run from the body side to 12%
        // of the depth short of the outer edge.
        listOf(0.12f, 0.5f, 0.88f).forEach { frac ->
            val y = awningTop + awningLen * frac
            val a = if (layout.awningSide == AwningSide.LEFT) layout.left else layout.right
            val b = if (layout.awningSide == AwningSide.LEFT) left + awningDepth * 0.12f else left + awningDepth * 0.88f
            drawLine(Color(0xFF6E6E6E), Offset(a, y), Offset(b, y), strokeWidth = 3.5f, cap = StrokeCap.Round)
        }
    }

    val awning = Color(0xFFD8D2C6)
    drawRoundRect(awning, Offset(left, awningTop), Size(awningDepth, awningLen), CornerRadius(6f, 8f))
    // Four ribs at 1/5 to 4/5 of the length, inset 4 px from each end.
    for (i in 1..4) {
        val ry = awningTop + awningLen * (i / 5f)
        drawLine(Color(0xFFB5AEA0).copy(alpha = 0.7f), Offset(left + 4f, ry), Offset(left + awningDepth - 4f, ry), strokeWidth = 2f, cap = StrokeCap.Butt)
    }
    // The edge line sits 3 px inside the awning's outer edge on the chosen side.
    val edgeX = if (layout.awningSide == AwningSide.LEFT) left + 3f else left + awningDepth - 3f
    drawLine(Color(0xFFA39C90), Offset(edgeX, awningTop + 4f), Offset(edgeX, awningTop + awningLen - 4f), strokeWidth = 3.5f, cap = StrokeCap.Round)
    // cas places a narrow grey bar along the body side. For LEFT it starts 3% of the body width
    // outside layout.left; for RIGHT it starts 2.5% inside layout.right.
    val cas = if (layout.awningSide == AwningSide.LEFT) layout.left - bw * 0.03f else layout.right - bw * 0.025f
    drawRoundRect(Color(0xFF8A8F94), Offset(cas, awningTop + awningLen * 0.05f), Size(bw * 0.05f, awningLen * 0.9f), CornerRadius(2f))
}

/**
 * Static preview: aligned, right-hand awning, no rotation, with dragging disabled.
 */
@Preview(widthDp = 360, heightDp = 360)
@Composable
private fun CamperAlignmentDiscPreview() {
    SelvoLorTheme {
        CamperAlignmentDisc(
            discRotationDeg = 0f,
            awningSide = AwningSide.RIGHT,
            isPerfect = true,
            interactive = false,
            onRotateBy = {},
            showCardinals = true,
        )
    }
}
