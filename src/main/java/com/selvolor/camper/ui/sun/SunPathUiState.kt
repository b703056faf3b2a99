package com.selvolor.camper.ui.sun

import com.selvolor.camper.domain.model.Campsite
import com.selvolor.camper.domain.model.DaySunForecast
import com.selvolor.camper.domain.model.UserSettings
import com.selvolor.camper.sensors.GeoLocation

/**
 * UI-State für den Sonnenverlauf, inkl. gewählter Stellplatz / Fallback-Info.
 */
data class SunPathUiState(
    val location: GeoLocation? = null,
    /** True, wenn gerade Standort-Permission angefragt werden muss. */
    val locationPermissionNeeded: Boolean = true,
    val forecast: DaySunForecast? = null,
    val settings: UserSettings = UserSettings(),
    val campsites: List<Campsite> = emptyList(),
    /** Gewählter Stellplatz-Id; null = aktueller Standort. */
    val selectedCampsiteId: Long? = null,
    /** true, wenn die Vorschau auf einen Fallback-Standort rechnet. */
    val usingFallbackLocation: Boolean = false,
)
