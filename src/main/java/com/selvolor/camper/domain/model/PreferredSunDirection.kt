/*
 * Eight compass directions in 45° steps, each with its azimuth in degrees and its German name.
 */
package com.selvolor.camper.domain.model

enum class PreferredSunDirection(
    val azimuthDeg: Float,
    val labelDe: String,
) {
    N(0f, "Nord"),
    NE(45f, "Nordost"),
    E(90f, "Ost"),
    SE(135f, "Südost"),
    S(180f, "Süd"),
    SW(225f, "Südwest"),
    W(270f, "West"),
    NW(315f, "Nordwest");

    /**
     * German abbreviations, so East is O and its compounds are NO and SO.
     */
    val shortLabelDe: String
        get() = when (this) {
            N -> "N"
            NE -> "NO"
            E -> "O"
            SE -> "SO"
            S -> "S"
            SW -> "SW"
            W -> "W"
            NW -> "NW"
        }

    companion object {
        /**
         * Unknown or null names fall back to SW.
         */
        fun fromName(name: String?): PreferredSunDirection =
            entries.find { it.name == name } ?: SW
    }
}
