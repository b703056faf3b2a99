package com.selvolor.camper.domain.weather

/** Aktuelle Wetterlage am Standort (kompakt für UI). */
data class WeatherSnapshot(
    val temperatureC: Float,
    val weatherCode: Int,
    val descriptionDe: String,
    val windKmh: Float,
    val windGustKmh: Float? = null,
)
