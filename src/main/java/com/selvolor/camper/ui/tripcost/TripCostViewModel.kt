package com.selvolor.camper.ui.tripcost

// Keeps digits and only the first decimal point; commas are treated as points.
internal fun sanitizeDecimalInput(raw: String): String {
    val normalized = raw.replace(',', '.')
    val out = StringBuilder()
    var seenDot = false
    // Minus signs and later dots are dropped: "-1.2.3" becomes "1.23".
    normalized.forEach { char ->
        when {
            char.isDigit() -> out.append(char)
            char == '.' && !seenDot -> {
                out.append(char)
                seenDot = true
            }
        }
    }
    return out.toString()
}

/**
 * Empty text or a bare "." gives the fallback; "1,5" parses as 1.5.
 */
private fun String.parseNumber(fallback: Double = 0.0): Double = sanitizeDecimalInput(this).toDoubleOrNull() ?: fallback
