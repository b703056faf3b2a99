/*
 * Shopping-list entry; id defaults to 0, category to ALLGEMEIN, createdAt to construction-time
 * epoch milliseconds.
 */
package com.selvolor.camper.domain.supplies

data class ShoppingItem(
    val id: Long = 0,
    val text: String,
    val done: Boolean = false,
    val category: ShoppingCategory = ShoppingCategory.ALLGEMEIN,
    val createdAt: Long = System.currentTimeMillis(),
)
