/*
 * Pure checks of the compass helpers, with no Android runtime. The awning side points 90° off the
 * heading, to the right or to the left. Headings are normalised into 0..360. Differences take the
 * short way across north, and alignment has a default tolerance of eight degrees that includes its
 * edge.
 */
package com.selvolor.camper.domain.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CompassModelsTest {
    @Test
    fun targetHeadingTurnsTheAwningSideTowardTheSun() {
        // Driving 135° puts the right side toward 225°; driving 315° puts the left side there.
        assertEquals(135f, targetVehicleHeading(AwningSide.RIGHT, PreferredSunDirection.SW), 0f)
        assertEquals(315f, targetVehicleHeading(AwningSide.LEFT, PreferredSunDirection.SW), 0f)
        // The result is normalised into 0..360.
        assertEquals(270f, targetVehicleHeading(AwningSide.RIGHT, PreferredSunDirection.N), 0f)
        // West is 270 and the left side is at heading - 90, so the heading works out to 360, which
        // normalises to 0.
        assertEquals(0f, targetVehicleHeading(AwningSide.LEFT, PreferredSunDirection.W), 0f)
    }

    @Test
    fun shortestAngleDeltaTakesTheShortWayAcrossNorth() {
        // Going from 350 to 10 through north is +20, not -340.
        assertEquals(20f, shortestAngleDelta(350f, 10f), 0f)
        assertEquals(-20f, shortestAngleDelta(10f, 350f), 0f)
        // Opposite headings give +180 from either side, never -180.
        assertEquals(180f, shortestAngleDelta(0f, 180f), 0f)
        assertEquals(180f, shortestAngleDelta(180f, 0f), 0f)
    }

    @Test
    fun isAlignedUsesEightDegreesAcrossNorth() {
        // 355 and 3 lie 8° apart across north, so the default tolerance of 8 includes its edge.
        // 354 and 3 lie 9° apart and fail.
        assertTrue(isAligned(355f, 3f))
        assertTrue(isAligned(3f, 355f))
        assertFalse(isAligned(354f, 3f))
        // With the tolerance at 5, the same 8° gap no longer counts as aligned.
        assertFalse(isAligned(355f, 3f, tolerance = 5f))
    }
}
