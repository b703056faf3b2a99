/*
 * Drives the supplies view model against the app's real repository under Robolectric. It seeds a
 * stored status, changes fill levels and notes, and checks that a second view model reads them
 * back. It then takes one shopping item through add, tick and clear-done. Each step waits on
 * uiState with awaitValue because updates arrive asynchronously, and the test rewrites a default
 * status at the end so later tests start from defaults.
 */
package com.selvolor.camper.ui.supplies

import com.selvolor.camper.SelvoLorApp
import com.selvolor.camper.domain.supplies.ShoppingCategory
import com.selvolor.camper.domain.supplies.SupplyStatus
import com.selvolor.camper.testing.SettledDataStore
import com.selvolor.camper.testing.awaitValue
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Fill levels and notes are kept; the shopping list adds, ticks, counts and clears. */
@RunWith(RobolectricTestRunner::class)
class SuppliesJobTest {
    @get:Rule val settled = SettledDataStore()

    private val app get() = RuntimeEnvironment.getApplication() as SelvoLorApp
    /**
     * Each call builds a fresh view model through the factory, so a second call acts like
     * reopening the screen and has to load its state from the repository.
     */
    private fun newViewModel() = SuppliesViewModel.Factory(app).create(SuppliesViewModel::class.java)

    @Test
    fun levelsAndNotesPersistAndShoppingListCountsOpenItems() {
        // Seeding 11 first lets the next wait show that the view model loaded stored data rather
        // than showing its own starting values.
        runBlocking { app.supplyRepository.saveStatus(SupplyStatus(freshWaterPercent = 11)) }
        val vm = newViewModel()
        vm.uiState.awaitValue { it.status.freshWaterPercent == 11 }
        vm.setFreshWater(35)
        vm.uiState.awaitValue { it.status.freshWaterPercent == 35 }
        vm.setGas2(40)
        vm.uiState.awaitValue { it.status.gasBottle2Percent == 40 }
        vm.setNotes("Gas in Verona tauschen")
        vm.uiState.awaitValue { it.status.notes.isNotEmpty() }
        val reopened = newViewModel().uiState.awaitValue { it.status.notes.isNotEmpty() }.status
        // The whole SupplyStatus is compared, so every field not set in this test must still hold
        // its default value after the reload.
        assertEquals(SupplyStatus(freshWaterPercent = 35, gasBottle2Percent = 40, notes = "Gas in Verona tauschen"), reopened)

        // The snapshot lets the new item be found as the one missing from the old list, without
        // knowing its id.
        val before = vm.uiState.value
        vm.addShopping("   ", ShoppingCategory.LEBENSMITTEL)
        vm.addShopping("Brot", ShoppingCategory.LEBENSMITTEL)
        val added = vm.uiState.awaitValue { s -> s.shopping.any { it.text == "Brot" && it !in before.shopping } }
        // The blank entry added nothing.
        val brot = added.shopping.filter { it !in before.shopping }.single()
        assertEquals(listOf<Any>("Brot", ShoppingCategory.LEBENSMITTEL, false), listOf(brot.text, brot.category, brot.done))
        // The new item is not done, so openCount rises by exactly one; after it is ticked,
        // openCount drops back to the snapshot's value.
        assertEquals(before.openCount + 1, added.openCount)
        vm.toggleShopping(brot)
        assertEquals(before.openCount, vm.uiState.awaitValue { s -> s.shopping.any { it.id == brot.id && it.done } }.openCount)
        // Waiting until Brot's id has left the list shows that clearDone removed the ticked item.
        vm.clearDone()
        vm.uiState.awaitValue { s -> s.shopping.none { it.id == brot.id } }
        // Writing a default SupplyStatus resets the stored levels and notes; the shopping item is
        // already gone.
        runBlocking { app.supplyRepository.saveStatus(SupplyStatus()) }
    }
}
