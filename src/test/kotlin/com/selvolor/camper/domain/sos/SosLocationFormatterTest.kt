/*
 * Pins the text SosLocationFormatter produces for an SOS: degrees, minutes and seconds with
 * hemisphere letters, five-decimal coordinates and a map link that keep dots under a German
 * default locale, and a message that drops each line whose value is null.
 */
package com.selvolor.camper.domain.sos

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SosLocationFormatterTest {
    @Test
    fun dmsUsesHemisphereLettersAndPaddedMinutesAndSeconds() {
        // 48.1234° is 48° plus 0.1234 × 60 = 7.404', so 7' and 0.404 × 60 = 24.24", printed as
        // 07'24.2"; 11.5° is exactly 30'00.0".
        assertEquals("48°07'24.2\"N 11°30'00.0\"E", SosLocationFormatter.formatDms(48.1234, 11.5))
        assertEquals("33°52'07.7\"S 70°30'00.0\"W", SosLocationFormatter.formatDms(-33.8688, -70.5))
    }

    @Test
    fun decimalAndMapLinkKeepDotsUnderGermanLocale() {
        // The default locale is global to the JVM, so it is restored in finally, or later tests
        // would run under the German locale.
        val saved = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            assertEquals("48.12340, -11.50000", SosLocationFormatter.formatDecimal(48.1234, -11.5))
            assertEquals("https://maps.google.com/?q=48.12340,-11.50000", SosLocationFormatter.mapsUrl(48.1234, -11.5))
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun messageLeavesOutLinesWhoseValueIsNull() {
        val italy = EmergencyNumbers.forCountryCode("IT")
        val bare = SosLocationFormatter.buildSosMessage(italy, 45.0, 9.0, accuracyM = null, place = null)
        assertTrue(bare.contains("Notruf Italien: 112\n\nGPS (dezimal): 45.00000, 9.00000\nGPS (GMS): "))
        listOf("Genauigkeit", "Höhe", "Ort:", "Region", "Adresse").forEach { line -> assertFalse(line, bare.contains(line)) }
        assertTrue(bare.endsWith("\n\nhttps://maps.google.com/?q=45.00000,9.00000"))

        val full = SosLocationFormatter.buildSosMessage(
            EmergencyNumbers.forCountryCode("DE"), 45.0, 9.0, accuracyM = 12.7f,
            place = ResolvedPlace("DE", "Deutschland", "Füssen", null, null), altitudeM = 808.9,
        )
        assertTrue(full.contains("112\nPolizei auch 110\n"))
        // 12.7 m and 808.9 m both appear truncated (12 and 808), not rounded.
        assertTrue(full.contains("\nGenauigkeit: ca. 12 m\nHöhe: ca. 808 m\nOrt: Füssen\n\n"))
        assertFalse(full.contains("Region"))
    }
}
