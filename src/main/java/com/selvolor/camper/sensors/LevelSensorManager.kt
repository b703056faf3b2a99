package com.selvolor.camper.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * Reads the accelerometer for the spirit level.
 */
class LevelSensorManager(context: Context) {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val accelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    val hasAccelerometer: Boolean = accelerometer != null

    /**
     * Emits a [LevelReading] per accelerometer event while collected; the listener is unregistered
     * when collection stops. Without an accelerometer the flow is empty.
     *
     * At rest the accelerometer reads the reaction to gravity, +9.81 m/s² along the axis pointing
     * up (Android axes: x to the right edge, y to the top edge, z out of the screen). Lowering the
     * top edge (the front) turns +y downward, so y reads negative: pitch = atan2(-y, √(x²+z²)) is
     * positive. Lowering the left edge turns +x upward, so x reads positive: roll =
     * atan2(x, √(y²+z²)) is positive.
     */
    fun levelFlow(): Flow<LevelReading> {
        val sensor = accelerometer ?: return emptyFlow()
        return callbackFlow {
            val listener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    val (x, y, z) = event.values
                    val roll = Math.toDegrees(atan2(x, sqrt(y * y + z * z)).toDouble()).toFloat()
                    // Adding 0 turns the -0.0 of a flat phone (-y with y = 0) into 0.0, so the
                    // level shows 0,0° rather than -0,0°.
                    val pitch = Math.toDegrees(atan2(-y, sqrt(x * x + z * z)).toDouble()).toFloat() + 0f
                    trySend(LevelReading(rollDeg = roll, pitchDeg = pitch))
                }

                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
            }
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
            awaitClose { sensorManager.unregisterListener(listener) }
        }
    }
}

