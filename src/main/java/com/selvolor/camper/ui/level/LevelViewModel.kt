/*
 * Turns roll and pitch readings into the spirit-level screen state. Each LevelReading from the
 * sensor manager passes through toUi, and the latest result is exposed as a StateFlow. toUi checks
 * each axis against a 0.6° tolerance and computes the total tilt. buildLiftTargets then picks the
 * side or corner to raise, and its German label fills the display lines.
 */
package com.selvolor.camper.ui.level

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.selvolor.camper.selvoLor
import com.selvolor.camper.sensors.LevelReading
import com.selvolor.camper.sensors.LevelSensorManager
import kotlin.math.abs
import kotlin.math.hypot
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class LevelViewModel(
    private val levelSensorManager: LevelSensorManager
) : ViewModel() {

    /**
     * Sensor collection continues for 5 s after the last collector leaves, so a short gap such as
     * a rotation keeps it running; until the first reading arrives, the state carries only sensor
     * availability.
     */
    val uiState: StateFlow<LevelUiState> = levelSensorManager.levelFlow()
        .map { it.toUi(available = levelSensorManager.hasAccelerometer) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = LevelUiState(sensorAvailable = levelSensorManager.hasAccelerometer)
        )

    class Factory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return LevelViewModel(application.selvoLor.levelSensorManager) as T
        }
    }
}

// Toleranz in Grad, bis zu der eine Achse als waagerecht gilt.
private const val LEVEL_THRESHOLD = 0.6f

/**
 * Example: roll 1.0 and pitch -2.0 give a total tilt of hypot(1, 2) ≈ 2.24°, which is not level
 * because 2.0 > 0.6, so the target is REAR_LEFT and line1 reads "HINTEN LINKS".
 */
internal fun LevelReading.toUi(available: Boolean): LevelUiState {
    val totalTilt = hypot(rollDeg.toDouble(), pitchDeg.toDouble()).toFloat()
    val isLevel = abs(rollDeg) <= LEVEL_THRESHOLD && abs(pitchDeg) <= LEVEL_THRESHOLD
    val liftTargets = if (isLevel) emptyList() else buildLiftTargets(rollDeg, pitchDeg)
    val primaryTarget = liftTargets.firstOrNull()
    return LevelUiState(
        rollDeg = rollDeg,
        pitchDeg = pitchDeg,
        isLevel = isLevel,
        sensorAvailable = available,
        totalTiltDeg = totalTilt,
        liftTargets = liftTargets,
        liftHeadline = if (isLevel) "Perfekt mittig" else "ANHEBEN",
        line1 = when {
            isLevel -> "Nichts anheben"
            primaryTarget != null -> primaryTarget.labelDe
            else -> "—"
        },
        line2 = when {
            isLevel -> "Libelle ist in der Mitte"
            primaryTarget != null -> "diese Seite / Ecke"
            else -> "—"
        }
    )
}

/** Ordnet die Neigung der anzuhebenden Seite bzw. Ecke zu. */
private fun buildLiftTargets(rollDeg: Float, pitchDeg: Float): List<LiftTarget> {
    // An axis adds a side only beyond ±0.6°, and a corner wins when both axes count; the list
    // holds at most one entry and is empty if neither axis counts, for example with NaN angles.
    val pitchDominant = abs(pitchDeg) > LEVEL_THRESHOLD
    val rollDominant = abs(rollDeg) > LEVEL_THRESHOLD
    val liftFront = pitchDominant && pitchDeg > 0
    val liftRear = pitchDominant && pitchDeg < 0
    val liftLeft = rollDominant && rollDeg > 0
    val liftRight = rollDominant && rollDeg < 0
    return when {
        liftFront && liftLeft -> listOf(LiftTarget.FRONT_LEFT)
        liftFront && liftRight -> listOf(LiftTarget.FRONT_RIGHT)
        liftRear && liftLeft -> listOf(LiftTarget.REAR_LEFT)
        liftRear && liftRight -> listOf(LiftTarget.REAR_RIGHT)
        liftFront -> listOf(LiftTarget.FRONT)
        liftRear -> listOf(LiftTarget.REAR)
        liftLeft -> listOf(LiftTarget.LEFT)
        liftRight -> listOf(LiftTarget.RIGHT)
        else -> emptyList()
    }
}
