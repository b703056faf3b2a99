package com.selvolor.camper.domain.weather

/** Aktuelle Lage + kurze Prognose (kompakt für UI). */
data class WeatherReport(
    val current: WeatherSnapshot,
    val forecast: List<DailyForecast>,
    val alerts: List<WeatherAlert> = emptyList(),
    val severeNow: Boolean = false,
    val severeSummary: String? = null,
    val latitude: Double,
    val longitude: Double,
)
