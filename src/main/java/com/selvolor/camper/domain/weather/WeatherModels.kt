/*
 * Maps WMO weather codes to short German labels and derives a severe-weather flag from the code,
 * precipitation amount, precipitation probability and gust speed.
 */
package com.selvolor.camper.domain.weather

/** WMO Weather Codes → kurze deutsche Beschreibung. */
fun weatherCodeDescriptionDe(code: Int): String = when (code) {
    0 -> "Klar"
    1, 2 -> "Leicht bewölkt"
    3 -> "Bewölkt"
    45, 48 -> "Nebel"
    51, 53, 55 -> "Nieselregen"
    61, 63 -> "Regen"
    65 -> "Starker Regen"
    66, 67 -> "Gefrierender Regen"
    71, 73 -> "Schnee"
    75 -> "Starker Schnee"
    77 -> "Schneegriesel"
    80, 81 -> "Regenschauer"
    82 -> "Heftige Schauer"
    85, 86 -> "Schneeschauer"
    95 -> "Gewitter"
    96, 99 -> "Gewitter mit Hagel"
    else -> "Wechselhaft"
}

/** WMO codes oft verbunden mit gefährlichem Wetter (Starkregen/Schnee/Gewitter). */
fun isSevereWeatherCode(code: Int): Boolean = when (code) {
    // Codes 65, 67, 75 and 82, and every code from 95 upward, count as severe.
    65, 67 -> true
    82 -> true
    75 -> true
    else -> code >= 95
}

/**
 * True when any trigger fires, e.g. 6 mm at 80% probability, or 70 km/h gusts; missing
 * precipitation counts as 0 mm.
 */
fun severeHintFromDaily(
    code: Int,
    precipMm: Float?,
    precipProb: Int?,
    gustKmh: Float?,
): Boolean =
    isSevereWeatherCode(code) ||
        (precipMm != null && precipMm >= 15f) ||
        (precipProb != null && precipProb >= 80 && (precipMm ?: 0f) >= 5f) ||
        (gustKmh != null && gustKmh >= 70f)
