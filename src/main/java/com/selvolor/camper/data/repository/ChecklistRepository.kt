/*
 * Merges the fixed maintenance catalog with saved per-item progress rows, so the observed list
 * follows catalog order and holds every catalog item even when nothing is saved for it. Save
 * writes one item's progress back, keyed by its definition id.
 */
package com.selvolor.camper.data.repository

import com.selvolor.camper.data.local.ChecklistDao
import com.selvolor.camper.data.local.ChecklistProgressEntity
import com.selvolor.camper.domain.checklist.ChecklistItemState
import com.selvolor.camper.domain.checklist.MaintenanceCatalog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ChecklistRepository(private val dao: ChecklistDao) {

    fun observeItems(): Flow<List<ChecklistItemState>> =
        dao.observeAll().map { rows ->
            val progress = rows.associateBy { it.itemId }
            MaintenanceCatalog.items.map { definition ->
                val saved = progress[definition.id]
                // Items with no saved row default to not done with null timestamps; saved rows
                // whose itemId matches no catalog item are dropped.
                ChecklistItemState(
                    definition = definition,
                    done = saved?.done ?: false,
                    lastDoneEpochMs = saved?.lastDoneEpochMs,
                    dueEpochMs = saved?.dueEpochMs,
                )
            }
        }

    suspend fun save(item: ChecklistItemState) {
        // Only the definition's id is stored, never the definition itself.
        dao.upsert(
            ChecklistProgressEntity(
                itemId = item.definition.id,
                done = item.done,
                lastDoneEpochMs = item.lastDoneEpochMs,
                dueEpochMs = item.dueEpochMs,
            ),
        )
    }
}
