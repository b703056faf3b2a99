/*
 * Holds the inputs for one trip cost calculation; by default distance, nights and toll are zero.
 */
package com.selvolor.camper.domain.tripcost

data class TripCostInput(
    val distanceKm: Double = 0.0,
    val consumptionLPer100km: Double = 10.0,
    val fuelEuroPerLiter: Double = 1.70,
    val campNights: Double = 0.0,
    val campEuroPerNight: Double = 28.0,
    val tollEuro: Double = 0.0
)
