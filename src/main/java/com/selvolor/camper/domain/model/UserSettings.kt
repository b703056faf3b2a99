/*
 * Holds all user preferences in one immutable value with a default for every field, so
 * UserSettings() with no arguments gives a complete starting set, and the data-class copy can
 * change single fields.
 */
package com.selvolor.camper.domain.model

data class UserSettings(
    val darkMode: DarkModePreference       = DarkModePreference.SYSTEM,
    val awningSide: AwningSide             = AwningSide.RIGHT,
    val seasonMode: SeasonMode             = SeasonMode.SUMMER,
    val soundEnabled: Boolean              = true,
    val vibrationEnabled: Boolean          = true,
    val useSensorAlignment: Boolean        = true,
    val preferredSunDirection: PreferredSunDirection = PreferredSunDirection.SW,
    val alarmPhoneNumber: String           = "",
    val alarmSmsPhoneNumber: String        = "",
    val alarmSensitivity: AlarmSensitivity = AlarmSensitivity.MEDIUM,
    val tripDistanceKm: String             = "",
    val tripConsumption: String            = "10",
    val tripFuelPrice: String              = "1.70",
    val tripCampNights: String             = "",
    val tripCampPrice: String              = "28",
    val tripToll: String                   = ""
)
