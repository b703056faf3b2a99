/*
 * Holds one snapshot of supply status, the shopping list and how many items are still open.
 */
package com.selvolor.camper.ui.supplies

import com.selvolor.camper.domain.supplies.ShoppingItem
import com.selvolor.camper.domain.supplies.SupplyStatus

data class SuppliesUiState(
    val status: SupplyStatus = SupplyStatus(),
    val shopping: List<ShoppingItem> = emptyList(),
    val openCount: Int = 0,
)
