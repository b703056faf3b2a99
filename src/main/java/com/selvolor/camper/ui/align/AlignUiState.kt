/*
 * Immutable snapshot of the align screen that AlignViewModel builds from settings, manual rotation
 * and compass heading; these defaults show until the first combined value arrives.
 */
package com.selvolor.camper.ui.align

import com.selvolor.camper.domain.model.AwningSide
import com.selvolor.camper.domain.model.PreferredSunDirection

data class AlignUiState(
    val discRotationDeg: Float = 0f,
    val deviceHeadingDeg: Float = 0f,
    val targetHeadingDeg: Float = 315f,
    val awningSide: AwningSide = AwningSide.RIGHT,
    val preferredSunDirection: PreferredSunDirection = PreferredSunDirection.SW,
    val isPerfect: Boolean = false,
    val useSensors: Boolean = true,
    val sensorAvailable: Boolean = true,
    val soundEnabled: Boolean = true,
    val vibrationEnabled: Boolean = true,
    val mismatchDeg: Float = 45f,
)
