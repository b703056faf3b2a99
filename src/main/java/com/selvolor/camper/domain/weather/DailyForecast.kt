package com.selvolor.camper.domain.weather

/** Tagesvorhersage kompakt für UI. */
data class DailyForecast(
    val dateIso: String,
    val weatherCode: Int,
    val tempMaxC: Float,
    val tempMinC: Float,
    val descriptionDe: String,
    val precipMm: Float? = null,
    val precipProbMax: Int? = null,
    val windGustMaxKmh: Float? = null,
    val severeHint: Boolean = false,
)
