/*
 * Three fixed categories that group checklist definitions and select each one's German heading.
 */
package com.selvolor.camper.domain.checklist

enum class ChecklistCategory {
    TUV,
    WARTUNG,
    SAISON,
}
