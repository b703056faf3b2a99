/*
 * Loads a weather report for the device's last known location, or for a fixed fallback location,
 * and publishes progress, result and messages as one state flow. Construction reads the permission
 * and starts the first refresh. Refresh picks the coordinates and passes them to loadReport, which
 * marks loading, calls the repository and folds success or failure into the state. Only one
 * refresh job is kept at a time. The nested Factory builds the view model from the application's
 * shared location manager and repository.
 */
package com.selvolor.camper.ui.weather

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.selvolor.camper.data.weather.OpenMeteoWeatherRepository
import com.selvolor.camper.selvoLor
import com.selvolor.camper.sensors.LocationSensorManager
import com.selvolor.camper.ui.sun.FALLBACK_LOCATION
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class WeatherViewModel(
    private val locationSensorManager: LocationSensorManager,
    private val weatherRepository: OpenMeteoWeatherRepository,
) : ViewModel() {

    /**
     * The permission flag is computed once here; afterwards only onPermissionGranted clears it,
     * and refresh sets it again when permission is still missing.
     */
    private val _uiState = MutableStateFlow(WeatherUiState(needsLocationPermission = !locationSensorManager.hasPermission()))
    val uiState: StateFlow<WeatherUiState> = _uiState.asStateFlow()

    private var refreshJob: Job? = null

    init {
        refresh()
    }

    fun onPermissionGranted() {
        _uiState.update { it.copy(needsLocationPermission = false) }
        refresh()
    }

    fun refresh() {
        // A newer refresh replaces the one still loading, so an older result cannot overwrite it.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // Without permission or a known location, a fixed sample location is used instead.
            if (!locationSensorManager.hasPermission()) {
                // Loading is reset here, but loadReport sets it back to true right after, so the
                // permission prompt and the fallback fetch are shown together.
                _uiState.update { it.copy(loading = false, needsLocationPermission = true) }
                loadReport(FALLBACK_LOCATION.latitude, FALLBACK_LOCATION.longitude, fallback = true)
                return@launch
            }
            val loc = locationSensorManager.lastKnownLocation()
            if (loc != null) {
                loadReport(loc.latitude, loc.longitude, fallback = false)
            } else {
                loadReport(FALLBACK_LOCATION.latitude, FALLBACK_LOCATION.longitude, fallback = true)
            }
        }
    }

    private suspend fun loadReport(lat: Double, lon: Double, fallback: Boolean) {
        _uiState.update { it.copy(loading = true, error = null) }
        weatherRepository.fetch(lat, lon)
            .onSuccess { report ->
                _uiState.update {
                    // A fallback success still puts a message in error, so the screen shows the
                    // report together with a hint that the values are not local.
                    it.copy(
                        report = report,
                        loading = false,
                        error = if (fallback) "Beispielort – GPS für lokale Werte" else null,
                    )
                }
            }
            .onFailure { e ->
                _uiState.update {
                    // On failure the report field is left untouched, so an earlier report stays
                    // visible next to the message.
                    it.copy(loading = false, error = e.message ?: "Wetter nicht erreichbar")
                }
            }
    }

    class Factory(
        private val application: Application,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val app = application.selvoLor
            return WeatherViewModel(
                locationSensorManager = app.locationSensorManager,
                weatherRepository = app.weatherRepository,
            ) as T
        }
    }
}
