package com.selvolor.camper.alarm

import com.selvolor.camper.domain.sos.SosLocationFormatter
import com.selvolor.camper.sensors.GeoLocation
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** Text of the alarm SMS. */
object TheftAlarmSms {
    private val timeFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss")

    /** Without a location the position line says so and the map link is left out. */
    fun build(time: LocalDateTime, location: GeoLocation?): String = buildString {
        appendLine("DIEBSTAHLALARM – NivoCamper")
        appendLine("Bewegung am Fahrzeug erkannt.")
        appendLine("Zeit: ${time.format(timeFormat)}")
        if (location == null) {
            append("Position: nicht verfügbar")
        } else {
            appendLine("Position: ${SosLocationFormatter.formatDecimal(location.latitude, location.longitude)}")
            location.accuracyMeters?.let { appendLine("Genauigkeit: ca. ${it.toInt()} m") }
            append(SosLocationFormatter.mapsUrl(location.latitude, location.longitude))
        }
    }
}
