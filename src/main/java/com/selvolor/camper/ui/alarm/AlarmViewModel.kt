/*
 * Exposes the alarm settings and the live theft-alarm state to the UI, and writes the user's edits
 * back to SettingsDataStore. uiState combines the stored settings with TheftAlarmBus.snapshot, so
 * a change to either rebuilds AlarmUiState. The save methods only update the store, and their new
 * values reach the UI through that same flow.
 */
package com.selvolor.camper.ui.alarm

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.selvolor.camper.selvoLor
import com.selvolor.camper.alarm.TheftAlarmBus
import com.selvolor.camper.alarm.TheftAlarmPhase
import com.selvolor.camper.data.preferences.SettingsDataStore
import com.selvolor.camper.domain.model.AlarmSensitivity
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AlarmViewModel(
    private val settingsDataStore: SettingsDataStore
) : ViewModel() {

    /**
     * Collection stops 5 seconds after the last subscriber leaves, and AlarmUiState() is shown
     * until the first combined value arrives.
     */
    val uiState: StateFlow<AlarmUiState> = combine(
        settingsDataStore.settings,
        TheftAlarmBus.snapshot
    ) { s, snap ->
        val num = s.alarmPhoneNumber.trim()
        // The call number is trimmed, so "  " gives canArm false even in IDLE, while "123" with
        // phase TRIGGERED gives true.
        AlarmUiState(
            phoneNumber = num,
            smsPhoneNumber = s.alarmSmsPhoneNumber.trim(),
            alarmSensitivity = s.alarmSensitivity,
            snapshot = snap,
            canArm = num.isNotBlank() && (
                snap.phase == TheftAlarmPhase.IDLE || snap.phase == TheftAlarmPhase.TRIGGERED
                )
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        AlarmUiState()
    )

    /**
     * Each setter copies the current settings with one field changed, so the other stored values
     * are kept.
     */
    fun savePhoneNumber(number: String) {
        viewModelScope.launch {
            settingsDataStore.update { it.copy(alarmPhoneNumber = number.trim()) }
        }
    }

    fun saveSmsPhoneNumber(number: String) {
        viewModelScope.launch {
            settingsDataStore.update { it.copy(alarmSmsPhoneNumber = number.trim()) }
        }
    }

    fun saveAlarmContacts(callNumber: String, smsNumber: String) {
        viewModelScope.launch {
            persistContacts(callNumber, smsNumber)
        }
    }

    /**
     * Writes both numbers in one update, so readers never see just one of them changed; callers
     * can suspend until the write finishes.
     */
    suspend fun persistContacts(callNumber: String, smsNumber: String) {
        settingsDataStore.update {
            it.copy(
                alarmPhoneNumber = callNumber.trim(),
                alarmSmsPhoneNumber = smsNumber.trim()
            )
        }
    }

    fun setAlarmSensitivity(value: AlarmSensitivity) {
        viewModelScope.launch {
            settingsDataStore.update { it.copy(alarmSensitivity = value) }
        }
    }

    class Factory(private val application: Application) : ViewModelProvider.Factory {
        /**
         * Returns AlarmViewModel whatever modelClass is asked for, so the cast only holds when
         * that class is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AlarmViewModel(application.selvoLor.settingsDataStore) as T
        }
    }
}
