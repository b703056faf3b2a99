/*
 * Exercises TripCostViewModel in two parts. The first is the single-trip calculator, whose inputs
 * are saved to the settings DataStore after typing pauses and are read back by a new view model.
 * The second is the trip plan, whose drive and overnight segments are priced with the calculator's
 * consumption and fuel price. View-model state is read through uiState.awaitValue, while stored
 * settings are polled with awaitStored. The plan test clears the repository first so segments left
 * over from earlier runs cannot change its counts or totals.
 */
package com.selvolor.camper.ui.tripcost

import android.os.Looper
import com.selvolor.camper.SelvoLorApp
import com.selvolor.camper.domain.model.UserSettings
import com.selvolor.camper.domain.tripcost.TripSegmentType
import com.selvolor.camper.testing.SettledDataStore
import com.selvolor.camper.testing.awaitValue
import java.time.Duration
import java.time.LocalDate
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The trip cost calculator, kept across restarts; the trip plan priced at its fuel values. */
@RunWith(RobolectricTestRunner::class)
class TripCostJobTest {
    @get:Rule val settled = SettledDataStore()

    private val app get() = RuntimeEnvironment.getApplication() as SelvoLorApp
    private fun newViewModel() = TripCostViewModel.Factory(app).create(TripCostViewModel::class.java)
    /**
     * Rounding each value to cents keeps floating-point noise out of list equality; for example
     * 42.4999999 becomes 4250 cents, which is 42.5.
     */
    private fun cents(vararg v: Double) = v.map { Math.round(it * 100) / 100.0 }
    /**
     * This tolerance is used when waiting for totals that come out of floating-point arithmetic.
     */
    private fun near(a: Double, b: Double) = abs(a - b) < 1e-9

    /** Polls the stored settings: DataStore writes land on a background thread. */
    private fun awaitStored(cond: (UserSettings) -> Boolean) {
        // If the condition is still false after five seconds, check throws an
        // IllegalStateException with the message "settings not stored".
        val end = System.currentTimeMillis() + 5_000
        while (!cond(runBlocking { app.settingsDataStore.settings.first() })) {
            check(System.currentTimeMillis() < end) { "settings not stored" }
            // Idling the main looper runs any queued main-thread work before the next read of the
            // stored settings.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun costsAreCalculatedKeptAcrossRestartsAndCleared() {
        val vm = newViewModel()
        vm.setDistance("250"); vm.setConsumption("10"); vm.setFuelPrice("1.70")
        vm.setCampNights("2"); vm.setCampPrice("28"); vm.setToll("12.50")
        // 250 km at 10 l per 100 km is 25 l, which costs 42.50 at 1.70. Two nights at 28 cost 56,
        // and the toll adds 12.50, for a total of 111.00.
        val r = vm.uiState.awaitValue { near(it.result.totalEuro, 111.0) }.result
        assertEquals(cents(25.0, 42.50, 56.0, 12.50, 111.0), cents(r.fuelLiters, r.fuelEuro, r.campEuro, r.tollEuro, r.totalEuro))

        // Saved once typing pauses; a new view model (a restart) reads the values back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        awaitStored { it.tripDistanceKm == "250" && it.tripToll == "12.50" && it.tripCampNights == "2" }
        // This view model can only get its values from storage, so a total of 111 shows that all
        // six inputs survived.
        val again = newViewModel()
        assertEquals(111.0, again.uiState.awaitValue { it.distanceKm == "250" && it.toll == "12.50" }.result.totalEuro, 1e-9)

        // 1,5 becomes 1.5 nights, which at 28 costs 42.00.
        again.setCampNights("1,5")
        // The minus sign is dropped, so the toll becomes 3.
        again.setToll("-3")
        val typed = again.uiState.awaitValue { it.toll == "3" && it.campNights == "1.5" }.result
        assertEquals(cents(42.0, 3.0), cents(typed.campEuro, typed.tollEuro))

        again.clearAll()
        val cleared = again.uiState.awaitValue { it.distanceKm.isEmpty() }
        // clearAll empties distance, nights and toll, but it keeps consumption, fuel price and
        // camp price.
        assertEquals(listOf("", "10", "1.70", "", "28", ""), cleared.run { listOf(distanceKm, consumption, fuelPrice, campNights, campPrice, toll) })
        assertEquals(0.0, cleared.result.totalEuro, 0.0)
        awaitStored { it.tripDistanceKm == "" && it.tripToll == "" && it.tripCampNights == "" }
    }

    @Test
    fun planSegmentsArePricedEditedInPlaceDeletedAndCleared() {
        // Starts from an empty plan so that the segment counts and indexes below hold.
        runBlocking { app.tripPlanRepository.clear() }
        val vm = newViewModel()
        vm.setConsumption("10"); vm.setFuelPrice("1.70")
        vm.addDrive("München", "Verona", "450", "38")
        vm.uiState.awaitValue { it.segments.size == 1 }
        val night = LocalDate.of(2026, 7, 12)
        vm.addOvernight("Gardasee", night, "35")
        val plan = vm.uiState.awaitValue { it.segments.size == 2 }
        val (drive, stay) = plan.segments
        assertEquals(listOf(TripSegmentType.DRIVE, TripSegmentType.OVERNIGHT), plan.segments.map { it.segment.type })
        assertEquals(listOf("München", "Verona", "Gardasee"), listOf(drive.segment.fromPlace, drive.segment.toPlace, stay.segment.placeName))
        assertEquals(night, stay.segment.nightDate)
        // For the drive, 450 km at 10 l per 100 km is 45 l; at 1.70 that is 76.50, and the 38 toll
        // brings it to 114.50. The overnight costs its 35 night price, and the plan total is
        // 149.50.
        assertEquals(cents(45.0, 76.50, 38.0, 114.50, 35.0, 149.50),
            cents(drive.fuelLiters, drive.fuelEuro, drive.tollEuro, drive.totalEuro, stay.totalEuro, plan.planTotals.totalEuro))

        vm.setFuelPrice("2")
        // With fuel at 2, the drive costs 45 × 2 + 38 = 128 and the plan 128 + 35 = 163. This
        // shows that a price change reprices existing segments.
        val dearer = vm.uiState.awaitValue { near(it.planTotals.totalEuro, 163.0) }
        assertEquals(128.0, dearer.segments[0].totalEuro, 1e-9)

        vm.updateDrive(drive.segment, "München", "Verona", "480", "40")
        val edited = vm.uiState.awaitValue { it.segments.any { s -> s.segment.distanceKm == 480.0 } }.segments
        // An edit keeps the segment's id and its position in the list instead of adding a new
        // segment.
        assertEquals(listOf(drive.segment.id, stay.segment.id), edited.map { it.segment.id })
        vm.updateOvernight(stay.segment, "Gardasee", night, "40")
        val stayEdited = vm.uiState.awaitValue { it.segments.any { s -> s.nightEuro == 40.0 } }.segments[1].segment
        // sortOrder is compared as well, so editing the overnight must not move it.
        assertEquals(listOf(stay.segment.id, stay.segment.sortOrder), listOf(stayEdited.id, stayEdited.sortOrder))

        vm.deleteSegment(drive.segment.id)
        // After the drive is deleted, only the overnight at 40 remains in the total.
        assertEquals(40.0, vm.uiState.awaitValue { it.segments.size == 1 }.planTotals.totalEuro, 1e-9)
        vm.clearSegments()
        assertEquals(0.0, vm.uiState.awaitValue { it.segments.isEmpty() }.planTotals.totalEuro, 0.0)
    }
}
