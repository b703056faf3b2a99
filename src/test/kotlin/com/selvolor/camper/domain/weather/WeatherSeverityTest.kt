/*
 * Tests the weather warnings: which codes isSevereWeatherCode flags, and when severeHintFromDaily
 * warns from a day's code, amount in mm, chance in percent and a fourth nullable value.
 */
package com.selvolor.camper.domain.weather

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WeatherSeverityTest {
    @Test
    fun heavyRainSnowShowersFreezingRainAndThunderAreSevere() {
        // Scanning every code from 0 to 99 pins the exact flagged set, so one added or lost code
        // fails the test.
        val severe = (0..99).filter { isSevereWeatherCode(it) }
        assertEquals(listOf(65, 67, 75, 82, 95, 96, 97, 98, 99), severe)
    }

    @Test
    fun dailyHintThresholdsAndNulls() {
        assertTrue(severeHintFromDaily(95, null, null, null))
        assertFalse(severeHintFromDaily(3, null, null, null))
        // An amount of 15 or more is severe on its own, as is a fourth value of 70 or more.
        assertTrue(severeHintFromDaily(3, 15f, null, null))
        assertFalse(severeHintFromDaily(3, 14.9f, null, null))
        // 80 % chance counts only with at least 5 mm; a missing amount counts as 0 mm.
        assertTrue(severeHintFromDaily(3, 5f, 80, null))
        assertFalse(severeHintFromDaily(3, 4.9f, 80, null))
        assertFalse(severeHintFromDaily(3, 5f, 79, null))
        assertFalse(severeHintFromDaily(3, null, 100, null))
        assertTrue(severeHintFromDaily(3, null, null, 70f))
        assertFalse(severeHintFromDaily(3, null, null, 69.9f))
    }
}
