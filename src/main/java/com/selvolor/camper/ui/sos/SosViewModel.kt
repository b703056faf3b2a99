/*
 * Drives the SOS screen by turning location fixes into an SosUiState published through a
 * StateFlow. Creating the view model starts refresh, and onPermissionGranted reruns it. Refresh
 * checks permission, shows the last known fix at once, then collects live updates. Each fix goes
 * through applyLocation, which resolves the place, picks emergency numbers by country code and
 * builds the message text.
 */
package com.selvolor.camper.ui.sos

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.selvolor.camper.selvoLor
import com.selvolor.camper.domain.sos.EmergencyNumbers
import com.selvolor.camper.domain.sos.PlaceResolver
import com.selvolor.camper.domain.sos.SosLocationFormatter
import com.selvolor.camper.sensors.LocationSensorManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SosViewModel(
    private val locationSensorManager: LocationSensorManager,
    private val placeResolver: PlaceResolver,
) : ViewModel() {

    /**
     * Returns an SosViewModel whatever modelClass is asked for. It is built from the location
     * sensor manager on application.selvoLor and a new PlaceResolver for the application.
     */
    class Factory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val app = application.selvoLor
            return SosViewModel(app.locationSensorManager, PlaceResolver(application)) as T
        }
    }

    /**
     * Only this class writes the state, and the screen reads it through the read-only uiState.
     */
    private val _uiState = MutableStateFlow(SosUiState())
    val uiState: StateFlow<SosUiState> = _uiState.asStateFlow()

    /**
     * Job of the current refresh. The live-update collector runs as its child.
     */
    private var updatesJob: Job? = null

    init {
        refresh()
    }

    /**
     * Clears the permission flag before refresh checks permission again. If access is still
     * missing, refresh sets the flag and the error back.
     */
    fun onPermissionGranted() {
        _uiState.update { it.copy(needsLocationPermission = false) }
        refresh()
    }

    fun refresh() {
        // Stops the previous refresh with its collector so repeated refreshes never leave two
        // streams writing state.
        updatesJob?.cancel()
        updatesJob = viewModelScope.launch {
            // Without permission no location is requested, so the screen leaves loading and shows
            // the permission error.
            if (!locationSensorManager.hasPermission()) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        needsLocationPermission = true,
                        error = "Standortfreigabe nötig für GPS und Landes-Notruf",
                    )
                }
                return@launch
            }

            // Clears any earlier error and shows loading while a fix is awaited.
            _uiState.update { it.copy(loading = true, needsLocationPermission = false, error = null) }

            // Show the last known fix right away while live updates start
            val last = locationSensorManager.lastKnownLocation()
            last?.let { loc ->
                applyLocation(loc.latitude, loc.longitude, loc.accuracyMeters, loc.altitudeMeters)
            }

            // As a child coroutine, the collector runs until the next refresh cancels it or
            // viewModelScope ends.
            launch {
                locationSensorManager.locationUpdates().collect { loc ->
                    applyLocation(loc.latitude, loc.longitude, loc.accuracyMeters, loc.altitudeMeters)
                }
            }

            // With no stored fix the screen stops loading and shows a waiting hint. The first live
            // fix then passes through applyLocation, which sets error back to null.
            if (last == null) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        error = "Noch kein GPS-Fix – bitte kurz warten oder im Freien versuchen",
                    )
                }
            }
        }
    }

    /**
     * Each fix rewrites every location field, so a fix without accuracy or altitude stores null
     * rather than keeping older values.
     */
    private suspend fun applyLocation(
        lat: Double,
        lon: Double,
        accuracy: Float?,
        altitude: Double?,
    ) {
        val place = placeResolver.resolve(lat, lon)
        // A null place passes a null country code, leaving the choice of numbers to
        // EmergencyNumbers.
        val emergency = EmergencyNumbers.forCountryCode(place?.countryCode)
        val message = SosLocationFormatter.buildSosMessage(
            emergency,
            lat,
            lon,
            accuracy,
            place,
            altitude,
        )
        _uiState.update {
            it.copy(
                loading = false,
                latitude = lat,
                longitude = lon,
                accuracyM = accuracy,
                altitudeM = altitude,
                place = place,
                emergency = emergency,
                message = message,
                error = null,
            )
        }
    }
}
