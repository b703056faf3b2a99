/*
 * Checks the Mehr tab through the full activity. openMehr resets the stored settings to the
 * defaults of UserSettings(), builds MainActivity and opens Mehr, so each test starts from the
 * same choices. One test clicks option labels, compares the stored settings with the expected
 * value, and then looks for the chosen direction on Home. The other opens each entry and presses
 * back, and finally checks the intent started by the donation entry.
 */
package com.selvolor.camper.ui.settings

import android.content.Intent
import com.selvolor.camper.MainActivity
import com.selvolor.camper.SelvoLorApp
import com.selvolor.camper.domain.model.AlarmSensitivity
import com.selvolor.camper.domain.model.AwningSide
import com.selvolor.camper.domain.model.DarkModePreference
import com.selvolor.camper.domain.model.PreferredSunDirection
import com.selvolor.camper.domain.model.SeasonMode
import com.selvolor.camper.domain.model.UserSettings
import com.selvolor.camper.testing.ComposeDriver
import com.selvolor.camper.testing.SettledDataStore
import com.selvolor.camper.testing.pumping
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What is chosen under "Mehr" is stored and used; its entries open their screens. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    @get:Rule val settled = SettledDataStore()

    private val app get() = RuntimeEnvironment.getApplication() as SelvoLorApp

    private fun openMehr(): Pair<MainActivity, ComposeDriver> {
        pumping { app.settingsDataStore.update { UserSettings() } }
        ComposeDriver.pauseFrames()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ui = ComposeDriver(activity)
        ui.waitForText("NivoCamper")
        ui.click("Mehr")
        ui.waitForText("Einstellungen und weitere Funktionen")
        return activity to ui
    }

    @Test
    fun choicesAreStoredAndTheAlignTileFollows() {
        val (_, ui) = openMehr()
        // Each label changes one field, so the expected value is the defaults with exactly these
        // five fields set.
        listOf("Dunkel", "Links", "Ost", "Winter", "Hoch").forEach { ui.click(it) }
        val expected = UserSettings(
            darkMode = DarkModePreference.DARK, awningSide = AwningSide.LEFT, preferredSunDirection = PreferredSunDirection.E,
            seasonMode = SeasonMode.WINTER, alarmSensitivity = AlarmSensitivity.HIGH,
        )
        // Storing happens asynchronously, so the stored settings are read again until they equal
        // the expected value.
        ui.waitUntil("settings stored") { pumping { app.settingsDataStore.settings.first() } == expected }
        ui.click("Home")
        ui.waitUntil("Home") { ui.find("NivoCamper") != null && ui.find("Einstellungen und weitere Funktionen") == null }
        // The chosen direction Ost must now appear on Home.
        ui.node("Ost")
    }

    @Test
    fun eachEntryOpensItsScreenAndBackReturnsToMehr() {
        val (activity, ui) = openMehr()
        mapOf(
            "Wartung & TÜV" to "erledigt", "Versorgung & Vorräte" to "Füllstände", "Diebstahlalarm" to "Scharf schalten",
            "Reisekosten" to "Reise planen", "SOS" to "SOS · Notruf", "Hilfe" to "So richtest du dein Wohnmobil optimal aus.",
        ).forEach { (entry, text) ->
            ui.click(entry)
            // Both conditions are needed: the entry's own text must appear and the Mehr header
            // must be gone. Together they show the screen changed, rather than a label on Mehr
            // matching.
            ui.waitUntil(entry) { ui.find(text, substring = true) != null && ui.find("Einstellungen und weitere Funktionen") == null }
            // Back goes through the activity's dispatcher, as the system back button would.
            activity.onBackPressedDispatcher.onBackPressed()
            ui.waitUntil("back to Mehr from $entry") { ui.find("Einstellungen und weitere Funktionen") != null && ui.find(text, substring = true) == null }
        }
        // The entry that Help's "Unterstützen" card names opens PayPal's donation page.
        ui.click("NivoCamper unterstützen")
        // Drains the queue of started activities and keeps the newest; last throws if none was
        // started.
        val donate = generateSequence { shadowOf(activity).nextStartedActivity }.last()
        assertEquals(Intent.ACTION_VIEW, donate.action)
        // The link is passed as the assertion message, so a failure shows it.
        assertTrue(donate.dataString!!, "paypal.com" in donate.dataString!! && "spende" in donate.dataString!!)
    }
}
