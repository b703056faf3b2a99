package com.selvolor.camper.ui.level

import com.selvolor.camper.sensors.LevelReading
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LiftTargetRulesTest {
    private fun targets(roll: Float, pitch: Float) = LevelReading(roll, pitch).toUi(available = true).liftTargets

    @Test
    fun bothAxesTiltedGiveTheCornerNotASide() {
        // Positive pitch = lift the front, positive roll = lift the left.
        assertEquals(listOf(LiftTarget.FRONT_LEFT), targets(2f, 3f))
        assertEquals(listOf(LiftTarget.FRONT_RIGHT), targets(-2f, 3f))
        assertEquals(listOf(LiftTarget.REAR_LEFT), targets(2f, -3f))
        val ui = LevelReading(-2f, -3f).toUi(available = true)
        assertEquals(listOf(LiftTarget.REAR_RIGHT), ui.liftTargets)
        assertEquals("ANHEBEN", ui.liftHeadline)
        assertEquals("HINTEN RECHTS", ui.line1)
    }

    @Test
    fun axesWithinThresholdDoNotCount() {
        // Roll inside ±0.6° leaves only the side of the tilted axis.
        assertEquals(listOf(LiftTarget.FRONT), targets(0.6f, 2f))
        assertEquals(listOf(LiftTarget.REAR), targets(-0.6f, -2f))
        assertEquals(listOf(LiftTarget.LEFT), targets(0.61f, 0.5f))
        assertEquals(listOf(LiftTarget.RIGHT), targets(-0.61f, 0f))
        // Each axis within 0.6°: level, although the total tilt is about 0.85°.
        val ui = LevelReading(0.6f, -0.6f).toUi(available = true)
        assertTrue(ui.isLevel)
        assertTrue(ui.liftTargets.isEmpty())
        assertEquals("Perfekt mittig", ui.liftHeadline)
    }
}
