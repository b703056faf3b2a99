/*
 * Turns a GPS fix into the text of an SOS message. buildSosMessage writes the emergency number and
 * the position twice: as five-decimal degrees, and as degrees/minutes/seconds with hemisphere
 * letters. It then adds optional accuracy, altitude and place lines, and ends with a map query
 * link built from the same five-decimal values. All number formatting uses Locale.US, so the
 * decimal separator is a dot whatever the device locale.
 */
package com.selvolor.camper.domain.sos

import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

/** Formatiert GPS für den SOS-Text. */
object SosLocationFormatter {

    fun formatDecimal(lat: Double, lon: Double): String {
        val la = String.format(Locale.US, "%.5f", lat)
        val lo = String.format(Locale.US, "%.5f", lon)
        return "$la, $lo"
    }

    /** Grad / Minuten / Sekunden. */
    fun formatDms(lat: Double, lon: Double): String =
        "${formatDmsPart(lat, "N", "S")} ${formatDmsPart(lon, "E", "W")}"

    /**
     * The sign picks the hemisphere letter, then the absolute value is split, e.g. -12.5083 gives
     * 12°, 0.5083×60=30.498 gives 30', 0.498×60=29.88 gives 29.9" and S.
     */
    private fun formatDmsPart(value: Double, pos: String, neg: String): String {
        val hemi = if (value >= 0) pos else neg
        var v = abs(value)
        val deg = floor(v).toInt()
        v = (v - deg) * 60
        val min = floor(v).toInt()
        val sec = (v - min) * 60
        return String.format(Locale.US, "%d°%02d'%04.1f\"%s", deg, min, sec, hemi)
    }

    fun mapsUrl(lat: Double, lon: Double): String {
        val la = String.format(Locale.US, "%.5f", lat)
        val lo = String.format(Locale.US, "%.5f", lon)
        return "https://maps.google.com/?q=$la,$lo"
    }

    fun buildSosMessage(
        emergency: EmergencyNumbers.EmergencyInfo,
        lat: Double,
        lon: Double,
        accuracyM: Float?,
        place: ResolvedPlace?,
        altitudeM: Double? = null,
    ): String = buildString {
        appendLine("SOS – NivoCamper by Alex und Sam")
        appendLine("Notruf ${emergency.countryNameDe}: ${emergency.primaryNumber}")
        emergency.noteDe?.let { appendLine(it) }
        appendLine()
        appendLine("GPS (dezimal): ${formatDecimal(lat, lon)}")
        appendLine("GPS (GMS): ${formatDms(lat, lon)}")
        // Accuracy and altitude are cut toward zero by toInt rather than rounded, and a null value
        // leaves its line out.
        accuracyM?.let { appendLine("Genauigkeit: ca. ${it.toInt()} m") }
        altitudeM?.let { appendLine("Höhe: ca. ${it.toInt()} m") }
        place?.locality?.let { appendLine("Ort: $it") }
        place?.adminArea?.let { appendLine("Region: $it") }
        place?.addressLine?.let { appendLine("Adresse: $it") }
        appendLine()
        append(mapsUrl(lat, lon))
    }
}
