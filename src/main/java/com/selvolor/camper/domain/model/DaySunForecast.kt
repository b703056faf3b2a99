/*
 * One day's sun times, path, nullable current position and current awning light.
 */
package com.selvolor.camper.domain.model

data class DaySunForecast(
    val times: SunTimes,
    val path: List<SunPathPoint>,
    val current: SunPosition?,
    val currentAwningLight: AwningLight,
)
