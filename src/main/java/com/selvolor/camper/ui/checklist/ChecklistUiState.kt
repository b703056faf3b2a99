/*
 * Holds one checklist screen snapshot: the items, how many are done, and the total count.
 */
package com.selvolor.camper.ui.checklist

import com.selvolor.camper.domain.checklist.ChecklistItemState
import com.selvolor.camper.domain.checklist.MaintenanceCatalog

data class ChecklistUiState(
    val items: List<ChecklistItemState> = emptyList(),
    val doneCount: Int = 0,
    val totalCount: Int = MaintenanceCatalog.items.size,
)
