package com.selvolor.camper.sensors

/**
 * Tilt of the phone lying flat with its top edge toward the vehicle front, in degrees.
 * Positive pitchDeg means the front is low (lift the front); positive rollDeg means the left side
 * is low (lift the left). Both are 0 when the phone lies level.
 */
data class LevelReading(
    val rollDeg: Float,
    val pitchDeg: Float,
)
