/*
 * Tests AwningDayPlan on sun-path samples built by the helpers. periods merges consecutive samples
 * with the same light into one span, running from the first to the last sample time.
 * mealSunWindows sorts SUN spans into breakfast before noon and evening from noon on, and splits
 * any span that crosses noon.
 */
package com.selvolor.camper.domain.sun

import com.selvolor.camper.domain.model.AwningLight
import com.selvolor.camper.domain.model.AwningLight.MIXED
import com.selvolor.camper.domain.model.AwningLight.NIGHT
import com.selvolor.camper.domain.model.AwningLight.SHADE
import com.selvolor.camper.domain.model.AwningLight.SUN
import com.selvolor.camper.domain.model.SunPathPoint
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AwningDayPlanTest {
    private fun t(s: String) = LocalTime.parse(s)
    /**
     * Azimuth and elevation stay at zero because only each sample's time and light are varied
     * here.
     */
    private fun path(vararg p: Pair<String, AwningLight>) = p.map { SunPathPoint(t(it.first), 0f, 0f, it.second) }
    private fun period(light: AwningLight, start: String, end: String) = AwningPeriod(light, t(start), t(end))

    @Test
    fun periodsMergeRunsAndEndAtTheirLastPoint() {
        val p = path("06:00" to NIGHT, "07:00" to SHADE, "08:00" to SUN, "09:00" to SUN, "10:00" to MIXED)
        assertEquals(
            listOf(
                period(NIGHT, "06:00", "06:00"),
                period(SHADE, "07:00", "07:00"),
                period(SUN, "08:00", "09:00"),
                period(MIXED, "10:00", "10:00"),
            ),
            AwningDayPlan.periods(p),
        )
        assertTrue(AwningDayPlan.periods(emptyList()).isEmpty())
    }

    @Test
    fun sunPeriodsSortIntoBreakfastAndEveningSplitAtNoon() {
        // Ends exactly at noon: breakfast only. MIXED never counts.
        val a = AwningDayPlan.mealSunWindows(
            path("10:00" to SUN, "12:00" to SUN, "13:00" to MIXED, "14:00" to SUN),
        )
        assertEquals(listOf(period(SUN, "10:00", "12:00")), a.breakfast)
        assertEquals(listOf(period(SUN, "14:00", "14:00")), a.evening)
        // Starts at noon: evening only.
        val b = AwningDayPlan.mealSunWindows(path("11:00" to SHADE, "12:00" to SUN, "13:00" to SUN))
        assertTrue(b.breakfast.isEmpty())
        assertEquals(listOf(period(SUN, "12:00", "13:00")), b.evening)
        // Spans noon: split into both.
        val c = AwningDayPlan.mealSunWindows(path("10:00" to SUN, "14:00" to SUN))
        assertEquals(listOf(period(SUN, "10:00", "12:00")), c.breakfast)
        assertEquals(listOf(period(SUN, "12:00", "14:00")), c.evening)
    }
}
