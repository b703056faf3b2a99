@file:JvmName("SunPathViewModelKt")

package com.selvolor.camper.ui.sun

import com.selvolor.camper.domain.model.AwningLight
import com.selvolor.camper.sensors.GeoLocation

/** Fallback-Standort, wenn weder Live-GNSS noch gespeicherte Position verfügbar sind. */
internal val FALLBACK_LOCATION = GeoLocation(51.1657, 10.4515, null) // Deutschland-Mitte

/**
 * Gives a German label for each state. Because the when is exhaustive, a new AwningLight constant
 * must be added here.
 */
fun AwningLight.labelDe(): String = when (this) {
    AwningLight.SUN -> "Sonne"
    AwningLight.SHADE -> "Schatten"
    AwningLight.MIXED -> "Sonne & Schatten"
    AwningLight.NIGHT -> "Nacht"
}
