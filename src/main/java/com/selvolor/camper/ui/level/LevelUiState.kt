package com.selvolor.camper.ui.level

/**
 * UI-State der Wasserwaage.
 */
data class LevelUiState(
    val rollDeg: Float = 0f,
    val pitchDeg: Float = 0f,
    val isLevel: Boolean = false,
    val sensorAvailable: Boolean = true,
    /** Gesamt-Neigungswinkel in Grad. */
    val totalTiltDeg: Float = 0f,
    /** Anzuhebende Seite bzw. Ecke. */
    val liftTargets: List<LiftTarget> = emptyList(),
    val liftHeadline: String = "Waagerecht prüfen",
    val line1: String = "—",
    val line2: String = "—"
)
