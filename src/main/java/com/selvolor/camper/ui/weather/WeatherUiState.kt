/*
 * Immutable snapshot of the weather screen, replaced whole through copy by the weather view model.
 */
package com.selvolor.camper.ui.weather

import com.selvolor.camper.domain.weather.WeatherReport

data class WeatherUiState(
    val report: WeatherReport? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val needsLocationPermission: Boolean = false,
)
