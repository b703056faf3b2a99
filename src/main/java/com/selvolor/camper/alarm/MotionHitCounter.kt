package com.selvolor.camper.alarm

import com.selvolor.camper.domain.model.AlarmSensitivity
import kotlin.math.sqrt

/**
 * Counts accelerometer readings whose change to the previous reading (length of the difference
 * vector, m/s²) exceeds [threshold]. Gravity and a slow tilt cancel out; a shake does not.
 */
class MotionHitCounter(
    private val threshold: Float,
    private val hitsRequired: Int,
) {
    constructor(sensitivity: AlarmSensitivity) : this(sensitivity.threshold, sensitivity.hitsRequired)

    var hits: Int = 0
        private set

    private var last: FloatArray? = null

    /** Feeds one reading; true once [hitsRequired] hits have been counted. */
    fun onReading(x: Float, y: Float, z: Float): Boolean {
        val prev = last
        last = floatArrayOf(x, y, z)
        if (prev != null) {
            val dx = x - prev[0]
            val dy = y - prev[1]
            val dz = z - prev[2]
            if (sqrt(dx * dx + dy * dy + dz * dz) > threshold) hits++
        }
        return hits >= hitsRequired
    }
}
