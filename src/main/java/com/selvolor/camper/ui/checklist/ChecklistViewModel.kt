/*
 * Maps the repository's observed checklist items into a ChecklistUiState for the UI, and writes
 * user edits back through repository.save in viewModelScope coroutines. Each save is expected to
 * come back through observeItems as a new state. A top-level extension turns stored epoch
 * milliseconds back into dates.
 */
package com.selvolor.camper.ui.checklist

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.selvolor.camper.data.repository.ChecklistRepository
import com.selvolor.camper.domain.checklist.ChecklistCategory
import com.selvolor.camper.domain.checklist.ChecklistItemState
import com.selvolor.camper.selvoLor
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ChecklistViewModel(
    private val repository: ChecklistRepository,
) : ViewModel() {

    /**
     * Until the first emission, the state has no items and totalCount comes from the catalog size.
     * After that, totalCount is the observed list's size. The upstream stays active for 5 seconds
     * after the last collector leaves.
     */
    val uiState: StateFlow<ChecklistUiState> = repository.observeItems()
        .map { items ->
            ChecklistUiState(items = items, doneCount = items.count { it.done }, totalCount = items.size)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ChecklistUiState())

    fun toggleDone(item: ChecklistItemState) {
        viewModelScope.launch {
            // Marking an item done stamps the current time. Clearing it keeps the previous
            // lastDoneEpochMs.
            val done = !item.done
            repository.save(
                item.copy(
                    done = done,
                    lastDoneEpochMs = if (done) System.currentTimeMillis() else item.lastDoneEpochMs,
                ),
            )
        }
    }

    fun setDueDate(item: ChecklistItemState, date: LocalDate?) {
        viewModelScope.launch {
            // A null date clears the due time. Otherwise the date is stored as midnight in the
            // system zone.
            val epoch = date?.atStartOfDay(ZoneId.systemDefault())?.toInstant()?.toEpochMilli()
            repository.save(item.copy(dueEpochMs = epoch))
        }
    }

    /**
     * Reads only the current uiState.value, so this returns an empty map before any items have
     * been emitted.
     */
    fun grouped(): Map<ChecklistCategory, List<ChecklistItemState>> =
        uiState.value.items.groupBy { it.definition.category }

    class Factory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ChecklistViewModel(application.selvoLor.checklistRepository) as T
    }
}

/**
 * Reverses the setDueDate conversion using the current system zone, so a zone change can shift the
 * date.
 */
fun Long.toLocalDate(): LocalDate =
    Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()).toLocalDate()
