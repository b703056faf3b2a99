package com.selvolor.camper.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.selvolor.camper.domain.model.normalizeHeading
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Device heading from the rotation-vector sensor, or else from accelerometer plus magnetometer.
 */
class CompassSensorManager(context: Context) {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val rotationVector: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    private val accelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val magnetometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

    val hasCompass: Boolean = rotationVector != null || (accelerometer != null && magnetometer != null)

    /**
     * Azimuth of the phone's top edge in degrees 0..360 (0 = North, 90 = East), one value per
     * sensor event while collected; the listeners are unregistered when collection stops. Without
     * a compass the flow is empty.
     */
    fun headingFlow(): Flow<Float> {
        if (!hasCompass) return emptyFlow()
        return callbackFlow {
            val rotation = FloatArray(9)
            val orientation = FloatArray(3)
            // Latest fallback readings; null until the first event of each sensor.
            var gravity: FloatArray? = null
            var geomagnetic: FloatArray? = null

            val listener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    if (event.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
                        SensorManager.getRotationMatrixFromVector(rotation, event.values)
                    } else {
                        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                            gravity = event.values.copyOf()
                        } else {
                            geomagnetic = event.values.copyOf()
                        }
                        val g = gravity ?: return
                        val m = geomagnetic ?: return
                        // getRotationMatrix fails in free fall or when the two vectors are parallel.
                        if (!SensorManager.getRotationMatrix(rotation, null, g, m)) return
                    }
                    // orientation[0] is the azimuth in radians, -π..π, of the top edge.
                    SensorManager.getOrientation(rotation, orientation)
                    trySend(normalizeHeading(Math.toDegrees(orientation[0].toDouble()).toFloat()))
                }

                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
            }
            if (rotationVector != null) {
                sensorManager.registerListener(listener, rotationVector, SensorManager.SENSOR_DELAY_UI)
            } else {
                sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_UI)
                sensorManager.registerListener(listener, magnetometer, SensorManager.SENSOR_DELAY_UI)
            }
            awaitClose { sensorManager.unregisterListener(listener) }
        }
    }
}
