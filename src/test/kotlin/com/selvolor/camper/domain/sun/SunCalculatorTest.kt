package com.selvolor.camper.domain.sun

import com.selvolor.camper.domain.model.AwningLight.MIXED
import com.selvolor.camper.domain.model.AwningLight.NIGHT
import com.selvolor.camper.domain.model.AwningLight.SHADE
import com.selvolor.camper.domain.model.AwningLight.SUN
import com.selvolor.camper.domain.model.AwningSide.LEFT
import com.selvolor.camper.domain.model.AwningSide.RIGHT
import com.selvolor.camper.domain.model.PreferredSunDirection
import com.selvolor.camper.domain.model.SeasonMode.SUMMER
import com.selvolor.camper.domain.model.SeasonMode.WINTER
import org.junit.Assert.assertEquals
import org.junit.Test

class SunCalculatorTest {
    private val calc = SunCalculator()

    // SW (225°) with a RIGHT awning faces 233°.
    private fun light(azimuth: Float, elevation: Float, season: com.selvolor.camper.domain.model.SeasonMode) =
        calc.classifyAwningLight(azimuth, elevation, RIGHT, season, PreferredSunDirection.SW)

    @Test
    fun elevationGivesNightThenSeasonalLowSunThenSunTwoDegreesHigher() {
        assertEquals(NIGHT, light(233f, -0.5f, SUMMER))
        assertEquals(NIGHT, light(233f, -0.5f, WINTER))
        // Below the minimum elevation (8° summer, 5° winter) the sun counts as shade.
        assertEquals(SHADE, light(233f, 7.9f, SUMMER))
        assertEquals(SHADE, light(233f, 4.9f, WINTER))
        // Between the minimum and minimum + 2° the cone gives only MIXED.
        assertEquals(MIXED, light(233f, 9.9f, SUMMER))
        assertEquals(MIXED, light(233f, 6.9f, WINTER))
        assertEquals(SUN, light(233f, 10f, SUMMER))
        assertEquals(SUN, light(233f, 7f, WINTER))
    }

    @Test
    fun summerConeAndMixedBandAreWiderThanWinter() {
        // Summer: SUN up to 70° off the facing, MIXED up to 110°, beyond that the back side.
        assertEquals(SUN, light(233f + 70f, 30f, SUMMER))
        assertEquals(MIXED, light(233f + 71f, 30f, SUMMER))
        assertEquals(MIXED, light(233f - 110f, 30f, SUMMER))
        assertEquals(SHADE, light(233f - 111f, 30f, SUMMER))
        // Winter: SUN up to 55°, MIXED up to 95°.
        assertEquals(SUN, light(233f - 55f, 30f, WINTER))
        assertEquals(MIXED, light(233f - 56f, 30f, WINTER))
        assertEquals(MIXED, light(233f + 95f, 30f, WINTER))
        assertEquals(SHADE, light(233f + 96f, 30f, WINTER))
    }

    @Test
    fun awningSideShiftsFacingAndConeWrapsAcrossNorth() {
        // LEFT faces 225° - 8° = 217°: 147° is 70° off for LEFT but 86° off for RIGHT.
        assertEquals(SUN, calc.classifyAwningLight(147f, 30f, LEFT, SUMMER))
        assertEquals(MIXED, calc.classifyAwningLight(147f, 30f, RIGHT, SUMMER))
        // North with RIGHT faces 8°; 298° lies 70° away across 0°.
        assertEquals(SUN, calc.classifyAwningLight(298f, 30f, RIGHT, SUMMER, PreferredSunDirection.N))
        assertEquals(MIXED, calc.classifyAwningLight(297f, 30f, RIGHT, SUMMER, PreferredSunDirection.N))
    }
}
