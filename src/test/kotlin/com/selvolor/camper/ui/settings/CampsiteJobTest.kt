/*
 * Exercises campsites through two view models built from their factories, with no activity.
 * SunPathViewModel saves and selects places from a simulated GPS fix, and SettingsViewModel's list
 * shows, renames and deletes them. Both read the same app repositories, so a save in one shows up
 * in the other's uiState. Each step waits with awaitValue for the state that proves it, keyed by a
 * campsite's name or id.
 */
package com.selvolor.camper.ui.settings

import android.Manifest
import android.location.Location
import android.location.LocationManager
import com.selvolor.camper.SelvoLorApp
import com.selvolor.camper.testing.SettledDataStore
import com.selvolor.camper.testing.awaitValue
import com.selvolor.camper.ui.sun.SunPathViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Sun screen saves the current place as a campsite and picks it; Settings renames and deletes it. */
@RunWith(RobolectricTestRunner::class)
class CampsiteJobTest {
    @get:Rule val settled = SettledDataStore()

    private val app get() = RuntimeEnvironment.getApplication() as SelvoLorApp

    /**
     * Enables the GPS provider on the shadow location manager and pushes a fix, stamped with the
     * current time, to its listeners.
     */
    private fun fix(lat: Double, lon: Double) {
        val lm = app.getSystemService(LocationManager::class.java)!!
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() })
    }

    @Test
    fun savedPlaceIsChosenRenamedAndDeleted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        fix(45.438, 10.992)
        val sun = SunPathViewModel.Factory(app).create(SunPathViewModel::class.java)
        val settings = SettingsViewModel.Factory(app).create(SettingsViewModel::class.java)
        // Waiting for the live latitude makes sure the save below sees this fix.
        sun.uiState.awaitValue { it.location?.latitude == 45.438 }
        // The nanoTime suffix makes the name unique, so the lookup by name cannot pick a campsite
        // saved by another run.
        val name = "Verona ${System.nanoTime()}"
        sun.saveCurrentAsCampsite(name)
        val site = settings.uiState.awaitValue { s -> s.campsites.any { it.name == name } }.campsites.first { it.name == name }
        assertEquals(listOf(45.438, 10.992), listOf(site.latitude, site.longitude))

        // Moved on to Munich: the chosen campsite still wins over the live fix.
        fix(48.137, 11.575)
        // The new fix must arrive before selecting, so the checks below show the selected campsite
        // overriding a live location.
        sun.uiState.awaitValue { it.location?.latitude == 48.137 }
        sun.selectCampsite(site.id)
        val chosen = sun.uiState.awaitValue { it.selectedCampsiteId == site.id }
        assertEquals(listOf(45.438, 10.992), listOf(chosen.location!!.latitude, chosen.location!!.longitude))
        assertFalse(chosen.usingFallbackLocation)
        // Saving now stores where the camper stands, not the chosen campsite.
        val here = "Hier ${System.nanoTime()}"
        sun.saveCurrentAsCampsite(here)
        val saved = settings.uiState.awaitValue { s -> s.campsites.any { it.name == here } }.campsites.first { it.name == here }
        assertEquals(listOf(48.137, 11.575), listOf(saved.latitude, saved.longitude))

        // Surrounding spaces must be trimmed, and the entry keeps its id and its creation time.
        settings.renameCampsite(site, "  Lago di Garda  ")
        val renamed = settings.uiState.awaitValue { s -> s.campsites.any { it.id == site.id && it.name == "Lago di Garda" } }
            .campsites.first { it.id == site.id }
        assertEquals(site.createdAtEpochMs, renamed.createdAtEpochMs)
        // A blank name is ignored: the stored name stays.
        settings.renameCampsite(renamed, "   ")
        // A short pause gives an ignored rename time to have been written if it were. After that
        // the stored name is read straight from the repository.
        Thread.sleep(300)
        assertEquals("Lago di Garda", runBlocking { app.campsiteRepository.observeCampsites().first() }.first { it.id == site.id }.name)

        settings.deleteCampsite(renamed)
        settings.uiState.awaitValue { s -> s.campsites.none { it.id == site.id } }
    }
}
