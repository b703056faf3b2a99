/*
 * Merges stored settings, a manual disc rotation and a live compass heading into one AlignUiState
 * stream. combine rebuilds the state whenever any input emits, but only once each input has
 * emitted at least once. The compass heading drives the disc only when sensor alignment is on and
 * a compass exists. Otherwise the manual rotation drives it.
 */
package com.selvolor.camper.ui.align

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.selvolor.camper.data.preferences.SettingsDataStore
import com.selvolor.camper.domain.model.CompassHeadings
import com.selvolor.camper.domain.model.normalizeHeading
import com.selvolor.camper.domain.model.shortestAngleDelta
import com.selvolor.camper.domain.model.targetVehicleHeading
import com.selvolor.camper.sensors.CompassSensorManager

import kotlin.math.abs
import kotlin.random.Random

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Disc rotation in degrees. With sensor alignment enabled and a compass present
 * it equals shortestAngleDelta(deviceHeading, targetHeading); otherwise the
 * manual rotation is used.
 *
 * The manual rotation starts at a random angle.
 */
class AlignViewModel(
    private val settingsDataStore: SettingsDataStore,
    private val compassSensorManager: CompassSensorManager,
) : ViewModel() {
    /**
     * Starts at a normalized random angle and keeps its value while sensors drive the disc, so
     * turning sensor alignment off resumes from it.
     */
    private val manualRotation = MutableStateFlow(randomStartRotation())
    /**
     * The compass flow is collected only while the UI subscribes and for 5 seconds after the last
     * subscriber leaves; the value reads 0 until the first heading arrives.
     */
    private val sensorHeading: StateFlow<Float> =
        compassSensorManager.headingFlow()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0f)

    val uiState: StateFlow<AlignUiState> = combine(
        settingsDataStore.settings,
        manualRotation,
        sensorHeading,
    ) { settings, manual, heading ->
        val target = targetVehicleHeading(settings.awningSide, settings.preferredSunDirection)
        // hasCompass is checked as well, so a stored sensor preference on a device without a
        // compass falls back to the manual rotation.
        val discRot = if (settings.useSensorAlignment && compassSensorManager.hasCompass) {
            shortestAngleDelta(heading, target)
        } else {
            manual
        }
        // Mismatch is the magnitude of the re-normalized rotation; isPerfect compares it with the
        // alignment tolerance.
        val mismatch = abs(normalizeDelta(discRot))
        AlignUiState(
            discRotationDeg = discRot,
            deviceHeadingDeg = heading,
            targetHeadingDeg = target,
            awningSide = settings.awningSide,
            preferredSunDirection = settings.preferredSunDirection,
            isPerfect = mismatch <= CompassHeadings.ALIGNMENT_TOLERANCE_DEG,
            useSensors = settings.useSensorAlignment,
            sensorAvailable = compassSensorManager.hasCompass,
            soundEnabled = settings.soundEnabled,
            vibrationEnabled = settings.vibrationEnabled,
            mismatchDeg = mismatch,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AlignUiState())

    fun onManualRotate(deltaDegrees: Float) {
        // update retries until its compare-and-set succeeds, so rapid successive drags do not drop
        // a delta.
        manualRotation.update { normalizeDelta(it + deltaDegrees) }
    }

    fun setManualRotation(degrees: Float) {
        manualRotation.value = normalizeDelta(degrees)
    }

    class Factory(
        private val settingsDataStore: SettingsDataStore,
        private val compassSensorManager: CompassSensorManager,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AlignViewModel(settingsDataStore, compassSensorManager) as T
        }
    }

    companion object {
        private fun randomStartRotation(): Float =
            normalizeDelta(Random.nextFloat() * 360f)

        /**
         * Wraps any angle with normalizeHeading, then expresses it as the shortest delta from 0,
         * the same call the sensor path uses for its rotation.
         */
        fun normalizeDelta(degrees: Float): Float {
            val raw = normalizeHeading(degrees)
            return shortestAngleDelta(0f, raw)
        }
    }
}
