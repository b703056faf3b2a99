/*
 * Reads and writes the progress of checklist items, keyed by an item id string; upserting an
 * existing id replaces its stored row, and delete removes it.
 */
package com.selvolor.camper.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ChecklistDao {
    /**
     * No ORDER BY, so row order is unspecified; the flow emits again whenever the table changes.
     */
    @Query("SELECT * FROM checklist_progress")
    fun observeAll(): Flow<List<ChecklistProgressEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: ChecklistProgressEntity)

    @Query("DELETE FROM checklist_progress WHERE itemId = :itemId")
    suspend fun delete(itemId: String)
}
