package com.selvolor.camper.domain.weather

/** Wetterwarnung — UI-Hinweis, keine Gewähr. */
data class WeatherAlert(
    val event: String,
    val severity: String?,
    val description: String?,
)
