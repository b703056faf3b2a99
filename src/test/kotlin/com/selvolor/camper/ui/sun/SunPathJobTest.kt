/*
 * Checks the sun screen before and after location access, and checks SunCalculator on its own. The
 * first test starts without permission, so the screen computes for the fallback place. It then
 * grants permission, simulates a fix and taps Standort freigeben, and compares the shown times
 * with SunCalculator's forecast for the same coordinates. The second test checks Munich's winter
 * times against fixed windows.
 */
package com.selvolor.camper.ui.sun

import android.Manifest
import android.location.Location
import android.location.LocationManager
import com.selvolor.camper.MainActivity
import com.selvolor.camper.SelvoLorApp
import com.selvolor.camper.domain.sun.SunCalculator
import com.selvolor.camper.testing.ComposeDriver
import com.selvolor.camper.testing.SettledDataStore
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The sun's day at the fallback place, then at the live location once permission is given. */
@RunWith(RobolectricTestRunner::class)
class SunPathJobTest {
    @get:Rule val settled = SettledDataStore()

    private val app get() = RuntimeEnvironment.getApplication() as SelvoLorApp

    @Test
    fun fallbackFirstThenTheLocationsSunTimes() {
        ComposeDriver.pauseFrames()
        val ui = ComposeDriver(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        ui.waitForText("NivoCamper")
        ui.click("Sonne")
        ui.waitForText("Kein Standort – berechnet für den Fallback-Ort Deutschland-Mitte")
        // Permission, provider and fix are all set before the tap, so the request finds a location
        // at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)!!
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.137; longitude = 11.575 })
        ui.click("Standort freigeben")
        ui.waitForText("Aktueller Standort (48.13700, 11.57500)")
        // Called without a date or zone, the forecast must match what the screen computed. The
        // times are compared in the screen's HH:mm format.
        val times = SunCalculator().forecast(48.137, 11.575).times
        ui.node(times.sunrise!!.format(DateTimeFormatter.ofPattern("HH:mm")))
        ui.node(times.sunset!!.format(DateTimeFormatter.ofPattern("HH:mm")))
        ui.node("Frühstückssonne", substring = true)
    }

    @Test
    fun munichInMidDecemberRisesAboutEightAndSetsAboutTwentyPastFour() {
        // A fixed date and zone make the result independent of when and where the test runs. Each
        // time only has to fall inside a 20-minute window.
        val times = SunCalculator().forecast(
            48.137, 11.575, date = LocalDate.of(2026, 12, 17), zoneId = ZoneId.of("Europe/Berlin"),
        ).times
        assertTrue(times.sunrise.toString(), times.sunrise!! in LocalTime.of(7, 50)..LocalTime.of(8, 10))
        assertTrue(times.sunset.toString(), times.sunset!! in LocalTime.of(16, 10)..LocalTime.of(16, 30))
        assertTrue(times.solarNoon.toString(), times.solarNoon!! in LocalTime.of(12, 0)..LocalTime.of(12, 20))
    }
}
