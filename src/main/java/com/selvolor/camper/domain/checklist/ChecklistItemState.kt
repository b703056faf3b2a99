/*
 * Pairs a definition with its progress: done starts false and both epoch-millisecond times start
 * null.
 */
package com.selvolor.camper.domain.checklist

data class ChecklistItemState(
    val definition: ChecklistDefinition,
    val done: Boolean = false,
    val lastDoneEpochMs: Long? = null,
    val dueEpochMs: Long? = null,
)
