/*
 * Progress for one checklist item, keyed by its string id; both timestamps stay null until set.
 */
package com.selvolor.camper.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "checklist_progress")
data class ChecklistProgressEntity(
    @PrimaryKey val itemId: String,
    val done: Boolean = false,
    val lastDoneEpochMs: Long? = null,
    val dueEpochMs: Long? = null
)
