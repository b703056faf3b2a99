/*
 * Turns one trip's distance, consumption, prices, nights and toll into per-category costs and a
 * total in a single stateless call, clamping negative amounts to zero.
 */
package com.selvolor.camper.domain.tripcost

object TripCostCalculator {
    fun calculate(input: TripCostInput): TripCostResult {
        // For example, 250 km at 10 L/100 km gives 25 L, and at 1.70 per liter that is 42.50.
        val fuelLiters = (input.distanceKm / 100.0) * input.consumptionLPer100km
        val fuelEuro = fuelLiters * input.fuelEuroPerLiter
        val campEuro = input.campNights * input.campEuroPerNight
        val tollEuro = input.tollEuro.coerceAtLeast(0.0)
        return TripCostResult(
            fuelLiters = fuelLiters.coerceAtLeast(0.0),
            fuelEuro = fuelEuro.coerceAtLeast(0.0),
            campEuro = campEuro.coerceAtLeast(0.0),
            tollEuro = tollEuro,
            totalEuro = (fuelEuro + campEuro + tollEuro).coerceAtLeast(0.0)
        )
    }
}
