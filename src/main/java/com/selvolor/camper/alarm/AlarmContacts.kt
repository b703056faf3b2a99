package com.selvolor.camper.alarm

import com.selvolor.camper.domain.model.UserSettings

/** Who the alarm reaches: calls go to [callNumber], the SMS to every entry of [smsNumbers]. */
data class AlarmContacts(
    val callNumber: String,
    val smsNumbers: List<String>,
) {
    companion object {
        /**
         * Null without an alarm number, which refuses arming. The SMS-only number is added when
         * set and different from the alarm number.
         */
        fun from(settings: UserSettings): AlarmContacts? {
            val call = settings.alarmPhoneNumber.trim()
            if (call.isEmpty()) return null
            val sms = settings.alarmSmsPhoneNumber.trim()
            return AlarmContacts(call, listOf(call, sms).filter { it.isNotEmpty() }.distinct())
        }
    }
}
