package com.selvolor.camper.domain.tripcost

/** Kosten eines einzelnen Reiseabschnitts. */
data class TripSegmentCost(
    val segment: TripSegment,
    val fuelLiters: Double,
    val fuelEuro: Double,
    val tollEuro: Double,
    val nightEuro: Double,
    val totalEuro: Double,
)
