/*
 * Drives the alignment screen and its view model with a faked rotation-vector sensor. Each test
 * first registers the sensor on Robolectric's sensor manager. It then stores settings through
 * pumping and builds either the whole activity, driven through ComposeDriver, or an AlignViewModel
 * alone. Headings are then fed in with sendHeading. The first test checks the banner text and the
 * vibration in sensor mode; the second checks that in manual mode only drags move the disc.
 */
package com.selvolor.camper.ui.align

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.VibratorManager
import com.selvolor.camper.MainActivity
import com.selvolor.camper.SelvoLorApp
import com.selvolor.camper.domain.model.AwningSide
import com.selvolor.camper.domain.model.PreferredSunDirection
import com.selvolor.camper.sensors.CompassSensorManager
import com.selvolor.camper.testing.ComposeDriver
import com.selvolor.camper.testing.SettledDataStore
import com.selvolor.camper.testing.awaitValue
import com.selvolor.camper.testing.pumping
import kotlin.math.cos
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder

/** The disc follows the compass to the target heading (awning side + sun direction). */
@RunWith(RobolectricTestRunner::class)
class AlignJobTest {
    @get:Rule val settled = SettledDataStore()

    private val app get() = RuntimeEnvironment.getApplication() as SelvoLorApp
    private val sensorManager get() = app.getSystemService(SensorManager::class.java)!!

    /**
     * Must run before anything asks the sensor manager for a rotation sensor, because the sensor
     * only exists once it has been added to the shadow.
     */
    private fun phoneWithCompass(): Sensor =
        SensorBuilder.newBuilder().setType(Sensor.TYPE_ROTATION_VECTOR).setName("rotation").build()
            .also { shadowOf(sensorManager).addSensor(it) }

    /** Phone flat, top edge towards [heading] degrees: a turn about the vertical axis. */
    private fun sendHeading(sensor: Sensor, heading: Double) {
        // Builds a unit quaternion (x, y, z, w) for a turn of -heading about the z axis. For 90°
        // the half angle is -π/4, so z ≈ -0.707 and w ≈ 0.707. The sign is flipped because a
        // compass heading grows clockwise seen from above, while a positive turn about z is
        // counterclockwise.
        val half = Math.toRadians(-heading) / 2
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(sensor, floatArrayOf(0f, 0f, sin(half).toFloat(), cos(half).toFloat()))
                .setTimestamp(System.nanoTime()).build(),
        )
    }

    @Test
    fun compassHeadingOnTargetTurnsTheBannerPerfectAndVibrates() {
        val rotation = phoneWithCompass()
        // Runs the application's setup again now that the sensor exists, so whatever the app
        // builds there is made on a phone that has the rotation sensor.
        app.onCreate()
        pumping {
            app.settingsDataStore.update {
                it.copy(awningSide = AwningSide.RIGHT, preferredSunDirection = PreferredSunDirection.SW, useSensorAlignment = true)
            }
        }
        ComposeDriver.pauseFrames()
        val ui = ComposeDriver(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        ui.waitForText("NivoCamper")
        ui.click("Ausrichten")
        // 135° SO is the target heading expected for an awning on the right with the sun from the
        // south-west.
        ui.waitForText("135° SO")
        sendHeading(rotation, 0.0)
        ui.waitForText("Noch nicht optimal ausgerichtet.")
        // 137° is 2° past the target and must still count as perfect, while the heading 0 sent
        // before is 135° off.
        sendHeading(rotation, 137.0)
        ui.waitForText("Perfekt! Markise zeigt nach Südwest.")
        val vibrator = app.getSystemService(VibratorManager::class.java)!!.defaultVibrator
        assertTrue(shadowOf(vibrator).isVibrating)
    }

    @Test
    fun manualModeIgnoresTheCompassAndFollowsTheDrag() {
        val rotation = phoneWithCompass()
        pumping { app.settingsDataStore.update { it.copy(useSensorAlignment = false) } }
        // Built here rather than taken from the app, so its CompassSensorManager is made on a
        // phone that already has the rotation sensor.
        val vm = AlignViewModel(app.settingsDataStore, CompassSensorManager(app))
        val start = vm.uiState.awaitValue { !it.useSensors }.discRotationDeg
        sendHeading(rotation, 90.0)
        assertEquals(start, vm.uiState.awaitValue { true }.discRotationDeg, 0.01f)
        // onManualRotate takes a change, not an absolute angle. Start plus (-start + 3) leaves the
        // disc at 3°, which must count as perfect; for example, a start of 135 gives a drag of
        // -132.
        vm.onManualRotate(-start + 3f)
        val turned = vm.uiState.awaitValue { it.isPerfect }
        assertEquals(3f, turned.discRotationDeg, 0.01f)
    }
}
