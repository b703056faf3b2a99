@file:JvmName("ChecklistViewModelKt")

package com.selvolor.camper.ui.checklist

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Reverses setDueDate's conversion in the device zone; a zone change can shift the date.
 */
fun Long.toLocalDate(): LocalDate =
    Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()).toLocalDate()
