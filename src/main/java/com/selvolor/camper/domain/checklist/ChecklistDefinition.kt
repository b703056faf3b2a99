/*
 * Describes one checklist entry; supportsDueDate defaults to false unless set.
 */
package com.selvolor.camper.domain.checklist

data class ChecklistDefinition(
    val id: String,
    val category: ChecklistCategory,
    val title: String,
    val hint: String,
    val supportsDueDate: Boolean = false,
)
