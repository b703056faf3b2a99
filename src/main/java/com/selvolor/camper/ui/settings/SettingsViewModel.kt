/*
 * Exposes settings and campsites to the settings screen as one StateFlow and writes user changes
 * back. Each setter passes a copy transform to the private update, which launches a write to the
 * data store. The new value then reaches the screen through the combined flow rather than being
 * set directly.
 */
package com.selvolor.camper.ui.settings

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.selvolor.camper.data.preferences.SettingsDataStore
import com.selvolor.camper.data.repository.CampsiteRepository
import com.selvolor.camper.domain.model.AlarmSensitivity
import com.selvolor.camper.domain.model.AwningSide
import com.selvolor.camper.domain.model.Campsite
import com.selvolor.camper.domain.model.DarkModePreference
import com.selvolor.camper.domain.model.PreferredSunDirection
import com.selvolor.camper.domain.model.SeasonMode
import com.selvolor.camper.domain.model.UserSettings
import com.selvolor.camper.selvoLor
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val settingsDataStore: SettingsDataStore,
    private val campsiteRepository: CampsiteRepository
) : ViewModel() {

    /**
     * Emits whenever either source emits, but only after both have emitted once; until then
     * collectors see the default state. Upstream collection stops 5 seconds after the last
     * subscriber leaves.
     */
    val uiState: StateFlow<SettingsUiState> = combine(
        settingsDataStore.settings,
        campsiteRepository.observeCampsites()
    ) { settings, campsites ->
        SettingsUiState(settings, campsites)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), SettingsUiState())

    fun setDarkMode(value: DarkModePreference) = update { it.copy(darkMode = value) }
    fun setAwningSide(value: AwningSide) = update { it.copy(awningSide = value) }
    fun setPreferredSunDirection(value: PreferredSunDirection) = update { it.copy(preferredSunDirection = value) }
    fun setAlarmSensitivity(value: AlarmSensitivity) = update { it.copy(alarmSensitivity = value) }
    fun setSeasonMode(value: SeasonMode) = update { it.copy(seasonMode = value) }
    fun setSoundEnabled(value: Boolean) = update { it.copy(soundEnabled = value) }
    fun setVibrationEnabled(value: Boolean) = update { it.copy(vibrationEnabled = value) }
    fun setUseSensors(value: Boolean) = update { it.copy(useSensorAlignment = value) }

    fun deleteCampsite(campsite: Campsite) {
        viewModelScope.launch { campsiteRepository.delete(campsite) }
    }

    /**
     * Trims the name and ignores blank input, so "  Lake " is saved as "Lake" and "   " changes
     * nothing.
     */
    fun renameCampsite(campsite: Campsite, newName: String) {
        val name = newName.trim()
        if (name.isEmpty()) return
        viewModelScope.launch { campsiteRepository.update(campsite.copy(name = name)) }
    }

    /**
     * Hands the transform to the data store instead of changing uiState, so the screen shows the
     * change only once settings emits it.
     */
    private fun update(transform: (UserSettings) -> UserSettings) {
        viewModelScope.launch { settingsDataStore.update(transform) }
    }

    /**
     * Builds the view model from the data store and repository held by application.selvoLor; the
     * unchecked cast assumes SettingsViewModel was requested.
     */
    class Factory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val app = application.selvoLor
            return SettingsViewModel(app.settingsDataStore, app.campsiteRepository) as T
        }
    }
}
