/*
 * Checks SupplyRepository against the running app's Room database. Percent levels are clamped to
 * 0..100 on save and on read, shopping text is trimmed, and an unknown stored category reads as
 * ALLGEMEIN. The DAO is used directly to store values the repository would refuse to write, so the
 * read-side clamping and fallback are tested on their own. Each test undoes its writes at the end,
 * because the database is shared.
 */
package com.selvolor.camper.data.repository

import com.selvolor.camper.SelvoLorApp
import com.selvolor.camper.data.local.SelvoLorDatabase
import com.selvolor.camper.data.local.ShoppingItemEntity
import com.selvolor.camper.data.local.SupplyStatusEntity
import com.selvolor.camper.domain.supplies.ShoppingCategory
import com.selvolor.camper.domain.supplies.SupplyStatus
import com.selvolor.camper.testing.SettledDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SupplyRepositoryTest {
    @get:Rule val settled = SettledDataStore()

    private val app get() = RuntimeEnvironment.getApplication() as SelvoLorApp
    private val dao get() = SelvoLorDatabase.getInstance(app).supplyDao()

    @Test
    fun levelsAreClampedToZeroToHundredOnWriteAndOnRead() = runBlocking {
        val repo = app.supplyRepository
        // Traced through the clamp, 120 becomes 100, -5 becomes 0, 101 becomes 100, -1 becomes 0
        // and 200 becomes 100. The boolean is not one of the checked levels.
        repo.saveStatus(SupplyStatus(120, -5, 101, true, -1, 200))
        val stored = dao.observeStatus().first()!!
        assertEquals(listOf(100, 0, 100, 0, 100), stored.run { listOf(freshWaterPercent, wasteWaterPercent, batteryPercent, gasBottle1Percent, gasBottle2Percent) })
        // This row skips the repository's write clamp. Read back, -3 becomes 0, 130 becomes 100,
        // -1 becomes 0, 150 becomes 100 and -9 becomes 0.
        dao.upsertStatus(SupplyStatusEntity(1, -3, 130, -1, false, 150, -9))
        val read = repo.observeStatus().first()
        assertEquals(listOf(0, 100, 0, 100, 0), read.run { listOf(freshWaterPercent, wasteWaterPercent, batteryPercent, gasBottle1Percent, gasBottle2Percent) })
        // Writing a default status puts the shared row back.
        repo.saveStatus(SupplyStatus())
    }

    @Test
    fun shoppingTextIsTrimmedAndAnUnknownCategoryReadsAsAllgemein() = runBlocking {
        // Blank text adding nothing is covered through the view model in SuppliesJobTest.
        val repo = app.supplyRepository
        // The ids present before the test are noted, so only the items added here are checked and
        // deleted.
        val before = repo.observeShopping().first().map { it.id }.toSet()
        repo.addShopping("  Milch  ", ShoppingCategory.LEBENSMITTEL)
        // The stored category is no ShoppingCategory name, so reading it must fall back.
        dao.upsertShopping(ShoppingItemEntity(text = "Alt", category = "KAPUTT"))
        val added = repo.observeShopping().first().filter { it.id !in before }
        assertEquals(setOf("Milch" to ShoppingCategory.LEBENSMITTEL, "Alt" to ShoppingCategory.ALLGEMEIN), added.map { it.text to it.category }.toSet())
        added.forEach { repo.deleteShopping(it.id) }
    }
}
