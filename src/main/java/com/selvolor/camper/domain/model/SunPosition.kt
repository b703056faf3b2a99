/*
 * Sun azimuth and elevation in degrees at a given date and time.
 */
package com.selvolor.camper.domain.model

import java.time.LocalDateTime

data class SunPosition(
    val azimuthDeg: Float,
    val elevationDeg: Float,
    val time: LocalDateTime,
)
