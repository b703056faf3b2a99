/*
 * Describes one drive or overnight step of a trip plan; drives are priced from distance and toll,
 * overnights from nightEuro, and createdAt defaults to construction time.
 */
package com.selvolor.camper.domain.tripcost

import java.time.LocalDate

data class TripSegment(
    val id: Long = 0,
    val type: TripSegmentType,
    val fromPlace: String = "",
    val toPlace: String = "",
    val placeName: String = "",
    val distanceKm: Double = 0.0,
    val tollEuro: Double = 0.0,
    val nightEuro: Double = 0.0,
    val nightDate: LocalDate? = null,
    val sortOrder: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
