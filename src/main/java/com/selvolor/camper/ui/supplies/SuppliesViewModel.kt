/*
 * Joins the stored supply status and shopping list into one state flow for the UI and turns user
 * actions into repository calls. Every status setter goes through updateStatus, which reads,
 * transforms and saves under a mutex. Shopping actions call the repository in their own coroutine,
 * and their effects reach the UI only when the repository flows emit again.
 */
package com.selvolor.camper.ui.supplies

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.selvolor.camper.selvoLor
import com.selvolor.camper.data.repository.SupplyRepository
import com.selvolor.camper.domain.supplies.ShoppingCategory
import com.selvolor.camper.domain.supplies.ShoppingItem
import com.selvolor.camper.domain.supplies.SupplyStatus

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SuppliesViewModel(
    private val repository: SupplyRepository,
) : ViewModel() {

    /**
     * Emits only after both flows have emitted once, so until then collectors see the empty
     * default. For example, three items with one done give openCount 2. The upstream stays
     * collected for 5 seconds after the last subscriber leaves.
     */
    val uiState: StateFlow<SuppliesUiState> = combine(
        repository.observeStatus(),
        repository.observeShopping(),
    ) { status, shopping ->
        SuppliesUiState(
            status = status,
            shopping = shopping,
            openCount = shopping.count { !it.done },
        )
    }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), SuppliesUiState(),
    )

    private val statusLock = Mutex()

    fun updateStatus(transform: (SupplyStatus) -> SupplyStatus) {
        // The transform reads the stored status, one change after another, so quick changes in
        // a row each build on the one before.
        viewModelScope.launch {
            // The lock spans both the read and the save, so two launched updates cannot both read
            // the same old status and have the later save drop the earlier change.
            statusLock.withLock { repository.saveStatus(transform(repository.observeStatus().first())) }
        }
    }

    fun setFreshWater(percent: Int) = updateStatus { it.copy(freshWaterPercent = percent) }
    fun setWasteWater(percent: Int) = updateStatus { it.copy(wasteWaterPercent = percent) }
    fun setBattery(percent: Int) = updateStatus { it.copy(batteryPercent = percent) }
    fun setShorePower(on: Boolean) = updateStatus { it.copy(shorePower = on) }
    fun setGas1(percent: Int) = updateStatus { it.copy(gasBottle1Percent = percent) }
    fun setGas2(percent: Int) = updateStatus { it.copy(gasBottle2Percent = percent) }
    fun setNotes(notes: String) = updateStatus { it.copy(notes = notes) }

    fun addShopping(text: String, category: ShoppingCategory) {
        viewModelScope.launch { repository.addShopping(text, category) }
    }

    fun toggleShopping(item: ShoppingItem) {
        // The new flag is taken from the item as passed, so toggling a stale copy writes the
        // inverse of that copy's state.
        viewModelScope.launch { repository.setShoppingDone(item, !item.done) }
    }

    fun deleteShopping(id: Long) {
        viewModelScope.launch { repository.deleteShopping(id) }
    }

    fun clearDone() {
        viewModelScope.launch { repository.clearDoneShopping() }
    }

    class Factory(
        private val application: Application,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked: whatever modelClass is asked for, a SuppliesViewModel is
            // returned.
            @Suppress("UNCHECKED_CAST")
            return SuppliesViewModel(application.selvoLor.supplyRepository) as T
        }
    }
}
