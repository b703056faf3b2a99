package com.selvolor.camper.domain.model

/**
 * createdAtEpochMs defaults to the clock at construction, not when stored.
 */
data class Campsite(
    val id: Long = 0L,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val notes: String = "",
    /** Preferred vehicle heading in degrees, or null if none is set. */
    val preferredHeading: Float? = null,
    val createdAtEpochMs: Long = System.currentTimeMillis()
)
