package com.selvolor.camper.domain.sos

/**
 * Every field is nullable because Geocoder may leave any of them unset.
 */
data class ResolvedPlace(
    val countryCode: String?,     // ISO:3166-1 (z. B. "DE")
    val countryName: String?,     // z. B. "Deutschland"
    val locality: String?,       // Stadt/Gemeinde
    val adminArea: String?,      // Bundesland/Region
    val addressLine: String?     // vollständige 1. Zeile
)
