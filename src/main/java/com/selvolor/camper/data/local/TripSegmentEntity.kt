package com.selvolor.camper.data.local

/**
 * createdAt is stamped in epoch milliseconds at construction; copy() keeps the earlier value.
 */
data class TripSegmentEntity(
    val id: Long = 0,
    val type: String,
    val fromPlace: String = "",
    val toPlace: String = "",
    val placeName: String = "",
    val distanceKm: Double = 0.0,
    val tollEuro: Double = 0.0,
    val nightEuro: Double = 0.0,
    val nightEpochDay: Long? = null,
    val sortOrder: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
