package com.selvolor.camper.alarm

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Process-wide state of the theft alarm. TheftAlarmService writes it; AlarmViewModel and
 * MainActivity's AlarmScreenEffects read it.
 */
object TheftAlarmBus {
    private val _snapshot = MutableStateFlow(TheftAlarmUiSnapshot())
    val snapshot: StateFlow<TheftAlarmUiSnapshot> = _snapshot.asStateFlow()

    internal fun publish(value: TheftAlarmUiSnapshot) {
        _snapshot.value = value
    }

    internal fun update(transform: (TheftAlarmUiSnapshot) -> TheftAlarmUiSnapshot) {
        _snapshot.update(transform)
    }
}
