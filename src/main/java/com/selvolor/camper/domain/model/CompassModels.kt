/*
 * Heading math in degrees: the target heading turns the preferred sun azimuth 90° toward the
 * awning side, and results wrap into [0, 360).
 */
package com.selvolor.camper.domain.model

import kotlin.math.abs

fun targetVehicleHeading(
    awningSide: AwningSide,
    preferred: PreferredSunDirection = PreferredSunDirection.SW,
): Float {
    val sun = preferred.azimuthDeg
    return when (awningSide) {
        AwningSide.LEFT -> normalizeHeading(sun + 90f)
        AwningSide.RIGHT -> normalizeHeading(sun - 90f)
    }
}

fun normalizeHeading(degrees: Float): Float {
    var d = degrees % 360f
    if (d < 0f) d += 360f
    return d
}

fun shortestAngleDelta(from: Float, to: Float): Float {
    // Example: from 350 to 10 gives (10 - 350 + 540) % 360 - 180 = 20; -180 becomes 180, so
    // opposite headings get one sign.
    var delta = ((to - from + 540f) % 360f) - 180f
    if (delta == -180f) delta = 180f
    return delta
}

fun isAligned(currentHeading: Float, targetHeading: Float, tolerance: Float = CompassHeadings.ALIGNMENT_TOLERANCE_DEG): Boolean =
    abs(shortestAngleDelta(currentHeading, targetHeading)) <= tolerance
