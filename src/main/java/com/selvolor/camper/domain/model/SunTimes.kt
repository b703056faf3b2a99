/*
 * Groups nullable sunrise, sunset and solar-noon times with one non-null LocalDateTime.
 */
package com.selvolor.camper.domain.model

import java.time.LocalDateTime
import java.time.LocalTime

data class SunTimes(
    val sunrise:   LocalTime?,
    val sunset:    LocalTime?,
    val solarNoon: LocalTime?,
    val dateTime:  LocalDateTime,
)
