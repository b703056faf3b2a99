/*
 * Holds one run of a single awning light state between two times.
 */
package com.selvolor.camper.domain.sun

import com.selvolor.camper.domain.model.AwningLight
import java.time.LocalTime

data class AwningPeriod(
    val light: AwningLight,
    val start: LocalTime,
    val end: LocalTime,
)
