/*
 * Holds plan-wide sums per cost category and their total, built by TripPlanCalculator.totals.
 */
package com.selvolor.camper.domain.tripcost

data class TripPlanTotals(
    val fuelEuro: Double,
    val fuelLiters: Double,
    val tollEuro: Double,
    val nightEuro: Double,
    val totalEuro: Double
)
