package com.selvolor.camper

import com.selvolor.camper.domain.model.AwningSide
import com.selvolor.camper.domain.model.PreferredSunDirection
import com.selvolor.camper.testing.ComposeDriver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J1 and J2: the app starts on Home with its tiles and bar; tiles and Back move between screens. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startShowsHomeAndWritesCamperDefaultsOnce() = runBlocking {
        ComposeDriver.pauseFrames()
        val ui = ComposeDriver(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        ui.waitForText("NivoCamper")
        listOf("Ausrichten", "Libelle", "Sonne", "Vorräte", "Wartung", "Reisekosten", "Alarm", "SOS", "Mehr", "Hilfe", "Home")
            .forEach { ui.node(it) }
        val app = RuntimeEnvironment.getApplication() as SelvoLorApp
        val store = app.settingsDataStore
        ui.waitUntil("camper defaults") { runBlocking { store.settings.first().awningSide == AwningSide.RIGHT } }
        assertEquals(PreferredSunDirection.SW, store.settings.first().preferredSunDirection)
        // A second start keeps what the user chose since.
        store.update { it.copy(awningSide = AwningSide.LEFT) }
        store.ensureCamperDefaults()
        assertEquals(AwningSide.LEFT, store.settings.first().awningSide)
    }

    @Test
    fun tileOpensItsScreenAndBackReturnsHome() {
        ComposeDriver.pauseFrames()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ui = ComposeDriver(activity)
        ui.waitForText("NivoCamper")
        ui.click("Libelle")
        ui.waitUntil("Home left") { ui.find("NivoCamper") == null }
        ui.node("Handy flach · Oberseite = VORNE (Sitze)")
        activity.onBackPressedDispatcher.onBackPressed()
        ui.waitForText("NivoCamper")
        ui.click("Hilfe")
        ui.waitUntil("Home left") { ui.find("NivoCamper") == null }
        ui.node("So richtest du dein Wohnmobil optimal aus.")
        ui.node("Diebstahlalarm")
    }
}
