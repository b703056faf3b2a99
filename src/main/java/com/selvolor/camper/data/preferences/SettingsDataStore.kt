/*
 * Persists the app's user settings in a Preferences DataStore and exposes them as a flow of
 * UserSettings. Reads go through toUserSettings, which maps each stored key to a field and falls
 * back to a default when a key is missing or holds an unknown name. update decodes the current
 * values, applies the caller's transform and writes every field back inside one edit transaction.
 * ensureCamperDefaults is a one-time seeding step guarded by a flag key, so it can be called on
 * every start. All methods share the process-wide settingsDataStore declared at the end of the
 * file.
 */
package com.selvolor.camper.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.selvolor.camper.domain.model.AlarmSensitivity
import com.selvolor.camper.domain.model.AwningSide
import com.selvolor.camper.domain.model.DarkModePreference
import com.selvolor.camper.domain.model.PreferredSunDirection
import com.selvolor.camper.domain.model.SeasonMode
import com.selvolor.camper.domain.model.UserSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class SettingsDataStore(private val context: Context) {
    /**
     * Emits again whenever the store changes, and each emission rebuilds the whole UserSettings
     * from the current preferences.
     */
    val settings: Flow<UserSettings> = context.settingsDataStore.data.map { prefs ->
        prefs.toUserSettings()
    }

    /**
     * Writes awning side RIGHT and sun direction SW only while the flag key is absent or false.
     * Once it is true, later calls change nothing, so choices the user makes afterward are kept.
     * It then awaits one emission of settings and discards it, so the call returns only after the
     * store can be read.
     */
    suspend fun ensureCamperDefaults() {
        context.settingsDataStore.edit { prefs ->
            if (prefs[Keys.camperDefaultsV2] == true) return@edit
            prefs[Keys.awningSide] = "RIGHT"
            prefs[Keys.preferredSunDirection] = "SW"
            // The flag is set in the same edit as the two values, so all three are committed
            // together or not at all.
            prefs[Keys.camperDefaultsV2] = true
        }
        settings.first()
    }

    /**
     * The transform receives settings decoded inside the edit, so DataStore serializes concurrent
     * updates and none overwrites another with stale data. Every field is rewritten, including
     * unchanged ones, so after the first update every key exists and the read defaults no longer
     * apply. Enums are stored by their name, which toUserSettings parses back.
     */
    suspend fun update(transform: (UserSettings) -> UserSettings) {
        context.settingsDataStore.edit { prefs ->
            val next = transform(prefs.toUserSettings())
            prefs[Keys.darkMode] = next.darkMode.name
            prefs[Keys.awningSide] = next.awningSide.name
            prefs[Keys.seasonMode] = next.seasonMode.name
            prefs[Keys.soundEnabled] = next.soundEnabled
            prefs[Keys.vibrationEnabled] = next.vibrationEnabled
            prefs[Keys.useSensorAlignment] = next.useSensorAlignment
            prefs[Keys.preferredSunDirection] = next.preferredSunDirection.name
            prefs[Keys.alarmPhoneNumber] = next.alarmPhoneNumber
            prefs[Keys.alarmSmsPhoneNumber] = next.alarmSmsPhoneNumber
            prefs[Keys.alarmSensitivity] = next.alarmSensitivity.name
            prefs[Keys.tripDistanceKm] = next.tripDistanceKm
            prefs[Keys.tripConsumption] = next.tripConsumption
            prefs[Keys.tripFuelPrice] = next.tripFuelPrice
            prefs[Keys.tripCampNights] = next.tripCampNights
            prefs[Keys.tripCampPrice] = next.tripCampPrice
            prefs[Keys.tripToll] = next.tripToll
        }
    }

    /**
     * A fresh store yields SYSTEM dark mode, RIGHT awning, SUMMER season and all three toggles on.
     * It also gives consumption "10", fuel price "1.70", camp price "28", and empty strings for
     * the phone numbers, distance, nights and toll.
     */
    private fun Preferences.toUserSettings(): UserSettings {
        return UserSettings(
            darkMode = this[Keys.darkMode]?.let {
                // valueOf throws on a stored name that matches no constant, for example after a
                // constant is renamed. runCatching turns that into null, so the elvis default
                // applies instead of a crash.
                runCatching { DarkModePreference.valueOf(it) }.getOrNull()
            } ?: DarkModePreference.SYSTEM,
            awningSide = this[Keys.awningSide]?.let {
                runCatching { AwningSide.valueOf(it) }.getOrNull()
            } ?: AwningSide.RIGHT,
            seasonMode = this[Keys.seasonMode]?.let {
                runCatching { SeasonMode.valueOf(it) }.getOrNull()
            } ?: SeasonMode.SUMMER,
            soundEnabled = this[Keys.soundEnabled] ?: true,
            vibrationEnabled = this[Keys.vibrationEnabled] ?: true,
            useSensorAlignment = this[Keys.useSensorAlignment] ?: true,
            preferredSunDirection = PreferredSunDirection.fromName(this[Keys.preferredSunDirection]),
            alarmPhoneNumber = this[Keys.alarmPhoneNumber].orEmpty(),
            alarmSmsPhoneNumber = this[Keys.alarmSmsPhoneNumber].orEmpty(),
            alarmSensitivity = AlarmSensitivity.fromName(this[Keys.alarmSensitivity]),
            tripDistanceKm = this[Keys.tripDistanceKm].orEmpty(),
            tripConsumption = this[Keys.tripConsumption] ?: "10",
            tripFuelPrice = this[Keys.tripFuelPrice] ?: "1.70",
            tripCampNights = this[Keys.tripCampNights].orEmpty(),
            tripCampPrice = this[Keys.tripCampPrice] ?: "28",
            tripToll = this[Keys.tripToll].orEmpty()
        )
    }

    /**
     * These key names are the on-disk identity of each value. Renaming one orphans the stored
     * value, and the field reverts to its default.
     */
    private object Keys {
        val darkMode: Preferences.Key<String> = stringPreferencesKey("dark_mode")
        val awningSide: Preferences.Key<String> = stringPreferencesKey("awning_side")
        val seasonMode: Preferences.Key<String> = stringPreferencesKey("season_mode")
        val soundEnabled: Preferences.Key<Boolean> = booleanPreferencesKey("sound_enabled")
        val vibrationEnabled: Preferences.Key<Boolean> = booleanPreferencesKey("vibration_enabled")
        val useSensorAlignment: Preferences.Key<Boolean> = booleanPreferencesKey("use_sensor_alignment")
        val preferredSunDirection: Preferences.Key<String> = stringPreferencesKey("preferred_sun_direction")
        val alarmPhoneNumber: Preferences.Key<String> = stringPreferencesKey("alarm_phone_number")
        val alarmSmsPhoneNumber: Preferences.Key<String> = stringPreferencesKey("alarm_sms_phone_number")
        val alarmSensitivity: Preferences.Key<String> = stringPreferencesKey("alarm_sensitivity")
        val tripDistanceKm: Preferences.Key<String> = stringPreferencesKey("trip_distance_km")
        val tripConsumption: Preferences.Key<String> = stringPreferencesKey("trip_consumption")
        val tripFuelPrice: Preferences.Key<String> = stringPreferencesKey("trip_fuel_price")
        val tripCampNights: Preferences.Key<String> = stringPreferencesKey("trip_camp_nights")
        val tripCampPrice: Preferences.Key<String> = stringPreferencesKey("trip_camp_price")
        val tripToll: Preferences.Key<String> = stringPreferencesKey("trip_toll")
        /**
         * Changing this name makes ensureCamperDefaults run again and overwrite the user's awning
         * side and sun direction.
         */
        val camperDefaultsV2: Preferences.Key<Boolean> = booleanPreferencesKey("camper_defaults_v2_right_sw")
    }
}

/**
 * The top-level delegate keeps one DataStore per process for "selvolor_settings". DataStore fails
 * if two active instances open the same file, so don't create another one for this name.
 */
internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "selvolor_settings"
)
