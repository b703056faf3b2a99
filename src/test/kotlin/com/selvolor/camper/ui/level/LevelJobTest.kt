/*
 * Checks the spirit level in two ways. With an accelerometer added to Robolectric's sensor
 * manager, raw gravity vectors go through a fresh LevelViewModel and its lift text is read back.
 * Without one, the activity's Libelle screen must show the missing-sensor message. Robolectric
 * resets its shadows for each test, so the second test's phone has no accelerometer.
 */
package com.selvolor.camper.ui.level

import android.hardware.Sensor
import android.hardware.SensorManager
import com.selvolor.camper.MainActivity
import com.selvolor.camper.SelvoLorApp
import com.selvolor.camper.sensors.LevelSensorManager
import com.selvolor.camper.testing.ComposeDriver
import com.selvolor.camper.testing.SettledDataStore
import com.selvolor.camper.testing.awaitValue
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder

/** The spirit level names the side or corner to lift from the accelerometer. */
@RunWith(RobolectricTestRunner::class)
class LevelJobTest {
    @get:Rule val settled = SettledDataStore()

    private val app get() = RuntimeEnvironment.getApplication() as SelvoLorApp
    private val sensorManager get() = app.getSystemService(SensorManager::class.java)!!

    @Test
    fun accelerometerTiltNamesTheCornerAndFlatIsPerfect() {
        val accel = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).setName("accel").build()
        shadowOf(sensorManager).addSensor(accel)
        // The app's manager was made before the phone had the sensor: build it on this phone.
        val level = LevelViewModel(LevelSensorManager(app))
        fun send(x: Float, y: Float, z: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accel, floatArrayOf(x, y, z)).setTimestamp(System.nanoTime()).build(),
        )
        // An event only reaches listeners already registered with the shadow manager, so a first
        // state is taken before anything is sent.
        level.uiState.awaitValue { true }
        // Left edge and back edge low: x reads positive, y positive.
        send(1f, 1f, 9.7f)
        // "—" is the placeholder line; waiting past it skips the states from before the tilted
        // reading arrived.
        assertEquals("HINTEN LINKS", level.uiState.awaitValue { it.line1 != "—" }.line1)
        // Gravity only along z, about 9.81 m/s², means no roll and no pitch, so the reading must
        // count as level.
        send(0f, 0f, 9.81f)
        assertEquals("Perfekt mittig", level.uiState.awaitValue { it.isLevel }.liftHeadline)
    }

    @Test
    fun phoneWithoutAccelerometerShowsTheMessage() {
        ComposeDriver.pauseFrames()
        val ui = ComposeDriver(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        ui.waitForText("NivoCamper")
        ui.click("Libelle")
        ui.waitForText("Kein Beschleunigungssensor verfügbar.")
    }
}
