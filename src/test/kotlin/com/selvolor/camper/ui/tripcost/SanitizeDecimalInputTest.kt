/*
 * Pins sanitizeDecimalInput down by example: commas become points, minus signs, letters and spaces
 * are dropped, and only the first point is kept, so -1.2.3 gives 1.23.
 */
package com.selvolor.camper.ui.tripcost

import org.junit.Assert.assertEquals
import org.junit.Test

class SanitizeDecimalInputTest {
    @Test
    fun keepsDigitsAndTheFirstDecimalPoint() {
        assertEquals("1.5", sanitizeDecimalInput("1,5"))
        assertEquals("3", sanitizeDecimalInput("-3"))
        assertEquals("1.23", sanitizeDecimalInput("-1.2.3"))
        assertEquals("12.5", sanitizeDecimalInput(" 12,5 km"))
        assertEquals("", sanitizeDecimalInput("abc"))
    }
}
