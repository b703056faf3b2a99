/*
 * Theme choice: follow the system setting, or force light or dark.
 */
package com.selvolor.camper.domain.model

enum class DarkModePreference {
    SYSTEM,
    LIGHT,
    DARK
}
