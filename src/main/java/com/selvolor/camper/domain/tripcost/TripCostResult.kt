/*
 * Carries the per-category amounts and total returned by TripCostCalculator.
 */
package com.selvolor.camper.domain.tripcost

data class TripCostResult(
    val fuelLiters: Double,
    val fuelEuro: Double,
    val campEuro: Double,
    val tollEuro: Double,
    val totalEuro: Double
)
