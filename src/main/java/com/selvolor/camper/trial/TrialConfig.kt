package com.selvolor.camper.trial

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * Kostenlosphase: Diebstahlschutz und SMS ohne Premium bis Ende August 2026.
 */
object TrialConfig {
    const val ENABLED: Boolean = false

    /** Trial gilt bis einschließlich dieses Tages. */
    val EXPIRES_ON_INCLUSIVE: LocalDate = LocalDate.of(2026, 8, 31)

    /** Ablauf ist deaktiviert; liefert immer false. */
    fun isExpired(
        today: LocalDate = LocalDate.now()
    ): Boolean {
        return false
    }

    /** Zeitbegrenzung deaktiviert. */
    fun isActive(
        today: LocalDate = LocalDate.now()
    ): Boolean {
        return false
    }

    /** Tage bis Trial-Ende (0 = letzter Tag, negativ = abgelaufen). */
    fun daysRemaining(
        today: LocalDate = LocalDate.now()
    ): Long = ChronoUnit.DAYS.between(today, EXPIRES_ON_INCLUSIVE)

    /**
     * Two-digit day and month and a four-digit year, dot-separated.
     */
    fun expiresLabelDe(): String =
        EXPIRES_ON_INCLUSIVE.format(DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY))
}
