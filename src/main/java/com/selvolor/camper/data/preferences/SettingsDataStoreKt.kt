@file:JvmName("SettingsDataStoreKt")

package com.selvolor.camper.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate keeps one DataStore per process for "selvolor_settings". DataStore fails
 * if two active instances open the same file, so don't create another one for this name.
 */
internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "selvolor_settings"
)
