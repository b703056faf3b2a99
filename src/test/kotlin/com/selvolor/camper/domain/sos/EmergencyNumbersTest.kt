/*
 * Checks that EmergencyNumbers.forCountryCode finds a country's entry in any letter case and
 * reports the code upper-cased, and that null, blank or unlisted codes fall back to 112.
 */
package com.selvolor.camper.domain.sos

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class EmergencyNumbersTest {
    @Test
    fun knownCodesAreFoundInAnyCase() {
        val de = EmergencyNumbers.forCountryCode("de")
        assertEquals("DE", de.countryCode)
        assertEquals("112", de.primaryNumber)
        assertTrue(de.noteDe!!.contains("110"))
        assertEquals("999", EmergencyNumbers.forCountryCode("GB").primaryNumber)
        assertEquals("000", EmergencyNumbers.forCountryCode("AU").primaryNumber)
    }

    @Test
    fun missingOrUnknownCodesFallBackTo112() {
        // Null and blank input must return the very fallbackEu object, hence assertSame; an
        // unknown code gets its own entry that keeps the upper-cased code.
        assertSame(EmergencyNumbers.fallbackEu, EmergencyNumbers.forCountryCode(null))
        assertSame(EmergencyNumbers.fallbackEu, EmergencyNumbers.forCountryCode("  "))
        val xx = EmergencyNumbers.forCountryCode("xx")
        assertEquals("XX", xx.countryCode)
        assertEquals("112", xx.primaryNumber)
        assertTrue(xx.noteDe!!.contains("unbekannt"))
    }
}
