package com.selvolor.camper.ui.level

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.selvolor.camper.selvoLor
import com.selvolor.camper.sensors.LevelSensorManager
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class LevelViewModel(
    private val levelSensorManager: LevelSensorManager
) : ViewModel() {

    /**
     * WhileSubscribed(5_000) keeps the sensor flow running for 5 s after the last collector
     * leaves, so brief unsubscribes do not restart it.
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
            // modelClass is ignored. This factory must only be asked for LevelViewModel.
            return LevelViewModel(application.selvoLor.levelSensorManager) as T
        }
    }
}
