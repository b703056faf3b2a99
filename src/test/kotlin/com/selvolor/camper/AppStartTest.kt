/*
 * Drives MainActivity under Robolectric through ComposeDriver to check the Home screen's labels,
 * opening a screen from a tile and Back returning Home. It also checks the settings
 * SelvoLorApp.onCreate writes on a first start and leaves alone on a later one. The
 * SettledDataStore rule wraps each test, and each UI test calls ComposeDriver.pauseFrames before
 * building the activity. Each UI test waits for the Home title before looking up any other node.
 * The start-up test reads keys straight from the raw preferences DataStore instead of going
 * through the app's settings wrapper.
 */
package com.selvolor.camper

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.selvolor.camper.data.preferences.settingsDataStore
import com.selvolor.camper.domain.model.AwningSide
import com.selvolor.camper.testing.ComposeDriver
import com.selvolor.camper.testing.SettledDataStore
import com.selvolor.camper.testing.pumping
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app starts on Home with its tiles and bar; tiles and Back move between screens. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val settled = SettledDataStore()

    @Test
    fun startShowsHomeWithItsTilesAndBar() {
        ComposeDriver.pauseFrames()
        // setup() takes the activity through create, start and resume, so its Compose content is
        // set before the driver searches it.
        val ui = ComposeDriver(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        ui.waitForText("NivoCamper")
        // The list mixes tile labels and bar labels, and each one is looked up by its text through
        // node.
        listOf("Ausrichten", "Libelle", "Sonne", "Vorräte", "Wartung", "Reisekosten", "Alarm", "SOS", "Mehr", "Hilfe", "Home")
            .forEach { ui.node(it) }
    }

    @Test
    fun firstStartWritesCamperDefaultsAndASecondKeepsTheUsersChoice() {
        // Robolectric has already run onCreate once for this application object, so the test
        // clears the store and calls onCreate again.
        val app = RuntimeEnvironment.getApplication() as SelvoLorApp
        val raw = (app as Context).settingsDataStore
        // Clearing every key, the flag key included, makes the next onCreate see what a first
        // start sees.
        pumping { raw.edit { it.clear() } }
        app.onCreate()
        // The start-up edit is queued first, so an update behind it returns once it is written (a
        // new collector waiting for the change may miss it).
        val written = pumping { app.settingsDataStore.update { it }; raw.data.first() }
        assertEquals(
            Triple(true, "RIGHT", "SW"),
            Triple(written[booleanPreferencesKey("camper_defaults_v2_right_sw")], written[stringPreferencesKey("awning_side")], written[stringPreferencesKey("preferred_sun_direction")]),
        )
        // The flag key stays true here, so the next onCreate counts as a later start and must keep
        // LEFT.
        pumping { app.settingsDataStore.update { it.copy(awningSide = AwningSide.LEFT) } }
        app.onCreate()
        // The identity update is used the same way as above: the read runs only after any edit
        // that onCreate queued.
        assertEquals(AwningSide.LEFT, pumping { app.settingsDataStore.update { it }; app.settingsDataStore.settings.first() }.awningSide)
    }

    @Test
    fun tileOpensItsScreenAndBackReturnsHome() {
        ComposeDriver.pauseFrames()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ui = ComposeDriver(activity)
        ui.waitForText("NivoCamper")
        ui.click("Libelle")
        // Waiting until the Home title is gone keeps the next lookup from matching a Home screen
        // that is still on show.
        ui.waitUntil("Home left") { ui.find("NivoCamper") == null }
        ui.node("Handy flach · Oberseite = VORNE (Sitze)")
        // Back goes through the activity's dispatcher, as a system Back press would.
        activity.onBackPressedDispatcher.onBackPressed()
        ui.waitForText("NivoCamper")
        ui.click("Hilfe")
        ui.waitUntil("Home left") { ui.find("NivoCamper") == null }
        // Both texts are looked up after Home is gone, so each must be on the screen the last tile
        // opened.
        ui.node("So richtest du dein Wohnmobil optimal aus.")
        ui.node("Diebstahlalarm")
    }
}
