package com.selvolor.camper.sensors

/**
 * A position fix in WGS84 degrees. accuracyMeters and altitudeMeters are null when the fix does
 * not carry them, or when the position is not a fix at all (a saved campsite, the fallback place).
 */
data class GeoLocation(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float?,
    val altitudeMeters: Double? = null,
)
