package com.selvolor.camper.ui.alarm

import com.selvolor.camper.alarm.TheftAlarmUiSnapshot
import com.selvolor.camper.domain.model.AlarmSensitivity

data class AlarmUiState(
    val phoneNumber: String = "",
    val smsPhoneNumber: String = "",
    val alarmSensitivity: AlarmSensitivity = AlarmSensitivity.MEDIUM,
    val snapshot: TheftAlarmUiSnapshot = TheftAlarmUiSnapshot(),
    /** Scharfschaltung nur mit nicht-leerer Rufnummer bei IDLE oder TRIGGERED. */
    val canArm: Boolean = false
)
