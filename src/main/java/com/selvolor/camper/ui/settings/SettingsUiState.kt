/*
 * Bundles the user's settings and saved campsites into one screen state, with defaults until data
 * arrives.
 */
package com.selvolor.camper.ui.settings

import com.selvolor.camper.domain.model.Campsite
import com.selvolor.camper.domain.model.UserSettings

data class SettingsUiState(
    val settings: UserSettings = UserSettings(),
    val campsites: List<Campsite> = emptyList()
)
