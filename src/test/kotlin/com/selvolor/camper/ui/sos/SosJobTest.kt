/*
 * Covers the SOS screen and SosViewModel with a simulated GPS fix and a geocoder answer set on
 * ShadowGeocoderAnswer. The first test runs the full activity: it reads the number, coordinates,
 * accuracy and place from the screen, and checks the intents started for dialling, SMS and
 * sharing. The other two tests build the view model alone, one with a failing geocoder and one
 * with missing permission followed by a missing fix. Answer and error are set on the shadow class
 * itself, not per test, so a test that sets the error must clear it again.
 */
package com.selvolor.camper.ui.sos

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import com.selvolor.camper.MainActivity
import com.selvolor.camper.SelvoLorApp
import com.selvolor.camper.domain.sos.EmergencyNumbers
import com.selvolor.camper.testing.ComposeDriver
import com.selvolor.camper.testing.SettledDataStore
import com.selvolor.camper.testing.ShadowGeocoderAnswer
import com.selvolor.camper.testing.awaitValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** SOS shows the country's emergency number, the place and position, and hands them on. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGeocoderAnswer::class])
class SosJobTest {
    @get:Rule val settled = SettledDataStore()

    private val app get() = RuntimeEnvironment.getApplication() as SelvoLorApp

    private fun fixInMunich() {
        val lm = app.getSystemService(LocationManager::class.java)!!
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The 8 m accuracy feeds the "ca. 8 m" line.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.137; longitude = 11.575; accuracy = 8f })
    }

    @Test
    fun emergencyNumberPlaceAndMessageAreDialledTextedAndShared() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The answer's country DE is expected to lead to Germany's number 112 and the police hint.
        ShadowGeocoderAnswer.answer = listOf(ShadowGeocoderAnswer.address("DE", "München", "Bayern"))
        fixInMunich()
        ComposeDriver.pauseFrames()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ui = ComposeDriver(activity)
        ui.waitForText("NivoCamper")
        ui.click("SOS")
        ui.waitForText("Polizei auch 110")
        // Coordinates are shown with five decimals, so 48.137 becomes 48.13700.
        ui.node("Dezimal: 48.13700, 11.57500")
        ui.node("Genauigkeit: ca. 8 m")
        ui.node("München, Bayern")
        ui.click("Notruf wählen")
        // Each button starts an activity on the application; nextStartedActivity takes them in
        // order, one per click.
        assertEquals("tel:112", shadowOf(app).nextStartedActivity.dataString)
        ui.click("SMS senden")
        val sms = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertTrue(sms.getStringExtra("sms_body")!!.contains("Notruf Deutschland: 112"))
        ui.click("Teilen")
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text holds a map link with the same five-decimal coordinates.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://maps.google.com/?q=48.13700,11.57500"))
    }

    @Test
    fun failingGeocoderLeavesThePlaceOutAndFallsBackToTheEuNumber() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        fixInMunich()
        // With the geocoder failing, no country is known, so the place stays null and the EU
        // fallback number is used.
        ShadowGeocoderAnswer.error = "offline"
        try {
            val vm = SosViewModel.Factory(app).create(SosViewModel::class.java)
            val state = vm.uiState.awaitValue { it.latitude == 48.137 }
            assertEquals(null to EmergencyNumbers.fallbackEu, state.place to state.emergency)
        } finally {
            // The error is cleared in finally, so a failed assertion cannot leave the geocoder
            // failing for later tests.
            ShadowGeocoderAnswer.error = null
        }
    }

    @Test
    fun withoutPermissionOrFixItSaysWhatIsMissing() {
        // No permission has been granted yet, so the first error must ask for it.
        val vm = SosViewModel.Factory(app).create(SosViewModel::class.java)
        assertTrue(vm.uiState.awaitValue { it.error != null }.needsLocationPermission)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        vm.onPermissionGranted()
        // Permission is granted but no fix was simulated. The error therefore turns to the
        // missing-fix text, and the message to share stays empty.
        val state = vm.uiState.awaitValue { it.error?.startsWith("Noch kein GPS-Fix") == true }
        assertEquals("", state.message)
    }
}
