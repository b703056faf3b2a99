/*
 * One shopping list row with a generated id, a done flag used for sorting and bulk clearing, and a
 * default category.
 */
package com.selvolor.camper.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "shopping_items")
data class ShoppingItemEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val text: String,
    val done: Boolean = false,
    val category: String = "ALLGEMEIN",
    val createdAt: Long = System.currentTimeMillis()
)
