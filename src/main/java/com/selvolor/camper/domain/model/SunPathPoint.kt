package com.selvolor.camper.domain.model

import java.time.LocalTime

/**
 * One sample of the day's sun path; time has no date or zone.
 */
data class SunPathPoint(
    val time: LocalTime,
    val azimuthDeg: Float,
    val elevationDeg: Float,
    /** Light condition under the awning at this time. */
    val awningLight: AwningLight,
)
