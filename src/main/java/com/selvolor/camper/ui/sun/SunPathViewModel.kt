/*
 * Builds the sun-path screen state by combining settings, a live location, stored campsites, the
 * selected campsite id and a refresh counter, and recomputes one day's sun forecast on every
 * emission. The location used is the selected campsite, else the live fix, else a fixed fallback
 * point that sets a flag. Live fixes enter through liveLocation, which is fed by the collector
 * started in init when permission already exists, or else by the one started in
 * onPermissionGranted. Factory wires the dependencies from the application object, and labelDe
 * turns awning light values into German labels.
 */
package com.selvolor.camper.ui.sun

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.selvolor.camper.data.preferences.SettingsDataStore
import com.selvolor.camper.data.repository.CampsiteRepository
import com.selvolor.camper.domain.model.AwningLight
import com.selvolor.camper.domain.sun.SunCalculator
import com.selvolor.camper.selvoLor
import com.selvolor.camper.sensors.GeoLocation
import com.selvolor.camper.sensors.LocationSensorManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel für den Sonnenverlauf.
 *
 * Wählt den Rechen-Standort: ausgewählter Stellplatz gewinnt; sonst der
 * aktuelle GNSS-Standort; sonst (kein Fix) ein Fallback-Standort.
 */
class SunPathViewModel(
    application: Application,
    private val settingsDataStore: SettingsDataStore,
    private val locationSensorManager: LocationSensorManager,
    private val sunCalculator: SunCalculator,
    private val campsiteRepository: CampsiteRepository,
) : AndroidViewModel(application) {

    /**
     * Seeded with the last known fix so a first state can use it before updates arrive; it may be
     * null.
     */
    private val liveLocation = MutableStateFlow(locationSensorManager.lastKnownLocation())
    private val selectedCampsiteId = MutableStateFlow<Long?>(null)
    /** Zähler, um einen Recompute-Tick auszulösen (Permission erteilt). */
    private val refreshTick = MutableStateFlow(0)

    /**
     * combine emits only after all five flows have emitted once; WhileSubscribed(5_000) keeps the
     * upstream running for five seconds after the last subscriber leaves.
     */
    val uiState: StateFlow<SunPathUiState> = combine(
        settingsDataStore.settings,
        liveLocation,
        campsiteRepository.observeCampsites(),
        selectedCampsiteId,
        refreshTick,
    ) { settings, live, campsites, selectedId, _ ->
        val selected = campsites.firstOrNull { it.id == selectedId }
        // Example: with selectedId 3 in the list, the campsite's coordinates are used and fallback
        // is false; if campsite 3 has been deleted, selected is null and the live fix, or the
        // fallback point, takes over.
        val (effective, fallback) = when {
            selected != null -> Pair(GeoLocation(selected.latitude, selected.longitude, null), false)
            live != null -> Pair(live, false)
            else -> Pair(FALLBACK_LOCATION, true)
        }
        // Runs on every upstream emission, so each live location update recomputes the forecast.
        val forecast = sunCalculator.forecast(
            latitude = effective.latitude,
            longitude = effective.longitude,
            awningSide = settings.awningSide,
            seasonMode = settings.seasonMode,
            preferredDirection = settings.preferredSunDirection,
        )
        // The permission flag is read at compute time rather than observed, which is why
        // refreshTick exists.
        SunPathUiState(
            location = effective,
            locationPermissionNeeded = !locationSensorManager.hasPermission(),
            forecast = forecast,
            settings = settings,
            campsites = campsites,
            selectedCampsiteId = selectedId,
            usingFallbackLocation = fallback && selected == null,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SunPathUiState())

    /**
     * Without permission at creation no updates are collected until onPermissionGranted is called.
     */
    init {
        viewModelScope.launch {
            if (locationSensorManager.hasPermission()) {
                locationSensorManager.locationUpdates().collect { liveLocation.value = it }
            }
        }
    }

    /** Aufruf nach erteilter Standort-Permission: startet Live-Updates neu. */
    fun onPermissionGranted() {
        liveLocation.value = locationSensorManager.lastKnownLocation()
        viewModelScope.launch {
            locationSensorManager.locationUpdates().collect { liveLocation.value = it }
        }
        // Bumping the counter forces a re-emission even when the location is unchanged, so the
        // permission flag is re-read.
        refreshTick.value += 1
    }

    /** Wählt einen Stellplatz (null = zurück zum aktuellen Standort). */
    fun selectCampsite(id: Long?) {
        selectedCampsiteId.value = id
    }

    /** Speichert den aktuellen Standort als neuen Stellplatz. */
    fun saveCurrentAsCampsite(name: String) {
        // Only a live fix is saved; without one (fallback place) nothing is saved.
        val loc = liveLocation.value ?: return
        // A blank name is stored as "Stellplatz".
        viewModelScope.launch {
            campsiteRepository.add(
                name = name.ifBlank { "Stellplatz" },
                latitude = loc.latitude,
                longitude = loc.longitude,
                notes = "Gespeichert aus Sonnenverlauf",
            )
        }
    }

    /**
     * Returns a SunPathViewModel for whatever modelClass is requested, hence the unchecked cast.
     */
    class Factory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val app = application.selvoLor
            return SunPathViewModel(
                application = application,
                settingsDataStore = app.settingsDataStore,
                locationSensorManager = app.locationSensorManager,
                sunCalculator = app.sunCalculator,
                campsiteRepository = app.campsiteRepository,
            ) as T
        }
    }
}

/** Fallback-Standort, wenn weder Live-GNSS noch gespeicherte Position verfügbar sind. */
internal val FALLBACK_LOCATION = GeoLocation(51.1657, 10.4515, null) // Deutschland-Mitte

/**
 * The when covers all four values without an else branch, so adding a value to AwningLight makes
 * this fail to compile until a label is added.
 */
fun AwningLight.labelDe(): String = when (this) {
    AwningLight.SUN -> "Sonne"
    AwningLight.SHADE -> "Schatten"
    AwningLight.MIXED -> "Sonne & Schatten"
    AwningLight.NIGHT -> "Nacht"
}
