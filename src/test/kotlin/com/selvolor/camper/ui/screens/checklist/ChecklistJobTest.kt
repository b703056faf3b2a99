/*
 * Walks the maintenance screen through the full activity. It resets the first catalog entry in the
 * repository, opens Wartung and reads the done count from the "x von 20 erledigt" line. It then
 * ticks and unticks that entry, and sets and clears its due date through the date picker. Each
 * step waits for the screen text that shows the stored state changed, and the entry is saved
 * untouched again at the end.
 */
package com.selvolor.camper.ui.screens.checklist

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.selvolor.camper.MainActivity
import com.selvolor.camper.SelvoLorApp
import com.selvolor.camper.domain.checklist.ChecklistItemState
import com.selvolor.camper.domain.checklist.MaintenanceCatalog
import com.selvolor.camper.testing.ComposeDriver
import com.selvolor.camper.testing.SettledDataStore
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Ticking keeps the last-done date, the date picker sets and clears a due date, "x von y erledigt". */
@RunWith(RobolectricTestRunner::class)
class ChecklistJobTest {
    @get:Rule val settled = SettledDataStore()


    @Test
    fun tickKeepsLastDoneAndDueDateIsSetAndCleared() {
        val app = RuntimeEnvironment.getApplication() as SelvoLorApp
        // The first entry (next TÜV date) takes a due date; start it untouched.
        val reset = ChecklistItemState(MaintenanceCatalog.items.first())
        runBlocking { app.checklistRepository.save(reset) }
        ComposeDriver.pauseFrames()
        val ui = ComposeDriver(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        ui.waitForText("NivoCamper")
        ui.click("Wartung")
        // Waiting for the home title to vanish first keeps the count text from being matched
        // before the screen has switched.
        ui.waitUntil("Home left") { ui.find("NivoCamper") == null }
        ui.waitForText(" von 20 erledigt", substring = true)
        // The count is the first word: "7 von 20 erledigt" gives 7.
        val done = ui.allTexts().first { it.endsWith(" von 20 erledigt") }.substringBefore(' ').toInt()
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        fun tickFirst() {
            // The first node that carries a toggle state is taken as the first entry's checkbox.
            // Its click action is invoked directly, and ui.idle lets the change settle.
            val box = ui.nodes().first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
            box.config[SemanticsActions.OnClick].action!!.invoke()
            ui.idle()
        }

        tickFirst()
        ui.waitForText("${done + 1} von 20 erledigt")
        ui.node("Zuletzt: $today")
        // Unticking brings the count back down but keeps the last-done line with today's date.
        tickFirst()
        ui.waitForText("$done von 20 erledigt")
        ui.node("Zuletzt: $today")

        ui.click("Datum")
        ui.waitForText("Übernehmen")
        // Accepting the picker unchanged sets today as the due date.
        ui.click("Übernehmen")
        ui.waitForText("fällig heute ($today)")
        ui.click("Ändern")
        ui.waitForText("Löschen")
        ui.click("Löschen")
        ui.waitUntil("due date cleared") { ui.find("fällig heute", substring = true) == null && ui.find("Ändern") == null }
        runBlocking { app.checklistRepository.save(reset) }
    }
}
