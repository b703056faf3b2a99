package com.selvolor.camper.alarm

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The theft alarm's trigger rule: changes between readings past the threshold, counted up to hitsRequired. */
class MotionHitCounterTest {
    @Test
    fun motionCountsChangesPastThresholdUntilHitsRequired() {
        val counter = MotionHitCounter(threshold = 2f, hitsRequired = 3)
        // The first reading is only the reference; gravity at rest and a slow tilt stay below the threshold.
        listOf(0f, 0f, 0.5f, 1f, 1.5f, 2f, 2.5f).forEach { assertFalse(counter.onReading(it, 0f, 9.81f)) }
        assertFalse(counter.onReading(4.5f, 0f, 9.81f)) // a jolt of exactly the threshold
        assertEquals(0, counter.hits)
        assertFalse(counter.onReading(0f, 0f, 9.81f))
        assertFalse(counter.onReading(1.5f, 1.5f, 9.81f)) // 1.5 per axis, 2.12 as a vector
        assertEquals(2, counter.hits)
        assertTrue(counter.onReading(0f, 0f, 9.81f))
    }
}
