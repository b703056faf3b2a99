/*
 * Enumerates alarm sensitivity levels, each pairing a float threshold with a required hit count
 * and a German display label.
 */
package com.selvolor.camper.domain.model

enum class AlarmSensitivity(
    val threshold: Float,
    val hitsRequired: Int,
    val labelDe: String,
) {
    LOW(threshold = 4.5f, hitsRequired = 5, labelDe = "Niedrig"),
    MEDIUM(threshold = 2.8f, hitsRequired = 4, labelDe = "Mittel"),
    HIGH(threshold = 1.6f, hitsRequired = 3, labelDe = "Hoch"),
    MAX(threshold = 1.15f, hitsRequired = 4, labelDe = "Max");

    companion object {
        /**
         * Unknown or null names fall back to MEDIUM.
         */
        fun fromName(name: String?): AlarmSensitivity =
            entries.find { it.name == name } ?: MEDIUM
    }
}
