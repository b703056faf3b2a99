/*
 * Checks how TripPlanRepository assigns sortOrder: the first entry gets 0, and each new one gets
 * the highest existing order plus one. After a delete, the next order still follows the highest
 * value rather than the count, which could repeat an order still in use. clear() runs at the start
 * and at the end, so the shared database is empty going in and coming out.
 */
package com.selvolor.camper.data.repository

import com.selvolor.camper.SelvoLorApp
import com.selvolor.camper.testing.SettledDataStore
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TripPlanRepositoryTest {
    @get:Rule val settled = SettledDataStore()


    @Test
    fun firstSegmentGetsZeroAndEachNewOneGoesAfterTheHighest() = runBlocking {
        val repo = (RuntimeEnvironment.getApplication() as SelvoLorApp).tripPlanRepository
        repo.clear()
        repo.addDrive("München", "Verona", 450.0, 38.0)
        repo.addOvernight("Gardasee", LocalDate.of(2026, 7, 12), 35.0)
        val (drive, night) = repo.observeAll().first()
        // The drive was added first and the overnight stop second.
        assertEquals(listOf(0, 1), listOf(drive.sortOrder, night.sortOrder))
        // After a delete the next one still follows the highest order, not the count.
        repo.delete(drive.id)
        repo.addDrive("Verona", "Florenz", 250.0, 20.0)
        // Trace: only order 1 is left. The count is 1, so counting would reuse 1, while highest
        // plus one gives 2.
        assertEquals(listOf(1, 2), repo.observeAll().first().map { it.sortOrder })
        repo.clear()
    }
}
