/*
 * Holds one snapshot of the SOS screen, covering loading and permission flags, coordinates,
 * accuracy, altitude, place, emergency numbers, message text and error. Defaults show loading with
 * the EU fallback numbers.
 */
package com.selvolor.camper.ui.sos

import com.selvolor.camper.domain.sos.EmergencyNumbers
import com.selvolor.camper.domain.sos.ResolvedPlace

data class SosUiState(
    val loading: Boolean = true,
    val needsLocationPermission: Boolean = false,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val accuracyM: Float? = null,
    val altitudeM: Double? = null,
    val place: ResolvedPlace? = null,
    val emergency: EmergencyNumbers.EmergencyInfo = EmergencyNumbers.fallbackEu,
    val message: String = "",
    val error: String? = null,
)
