/*
 * Prices a trip plan segment by segment: costFor turns a drive or overnight segment into fuel,
 * toll and night amounts using plan-wide consumption and fuel price, and totals sums a list of
 * those costs.
 */
package com.selvolor.camper.domain.tripcost

object TripPlanCalculator {
    fun costFor(
        segment: TripSegment,
        consumptionLPer100km: Double,
        fuelEuroPerLiter: Double
    ): TripSegmentCost {
        return when (segment.type) {
            TripSegmentType.DRIVE -> {
                // For example, 120 km at 8 L/100 km gives 9.6 L, and at 1.80 per liter that is
                // 17.28.
                val fuelLiters = (segment.distanceKm / 100.0) * consumptionLPer100km
                val fuelEuro = fuelLiters * fuelEuroPerLiter
                val tollEuro = segment.tollEuro.coerceAtLeast(0.0)
                TripSegmentCost(
                    segment = segment,
                    fuelLiters = fuelLiters.coerceAtLeast(0.0),
                    fuelEuro = fuelEuro.coerceAtLeast(0.0),
                    tollEuro = tollEuro,
                    nightEuro = 0.0,
                    totalEuro = (fuelEuro + tollEuro).coerceAtLeast(0.0)
                )
            }
            // Overnight segments ignore any distance or toll they carry; only nightEuro counts.
            TripSegmentType.OVERNIGHT -> {
                val nightEuro = segment.nightEuro.coerceAtLeast(0.0)
                TripSegmentCost(
                    segment = segment,
                    fuelLiters = 0.0,
                    fuelEuro = 0.0,
                    tollEuro = 0.0,
                    nightEuro = nightEuro,
                    totalEuro = nightEuro
                )
            }
        }
    }

    /**
     * The total is rebuilt from the summed categories rather than from each totalEuro; an empty
     * list gives all zeros.
     */
    fun totals(costs: List<TripSegmentCost>): TripPlanTotals {
        val fuelEuro = costs.sumOf { it.fuelEuro }
        val fuelLiters = costs.sumOf { it.fuelLiters }
        val tollEuro = costs.sumOf { it.tollEuro }
        val nightEuro = costs.sumOf { it.nightEuro }
        return TripPlanTotals(
            fuelEuro = fuelEuro,
            fuelLiters = fuelLiters,
            tollEuro = tollEuro,
            nightEuro = nightEuro,
            totalEuro = fuelEuro + tollEuro + nightEuro
        )
    }
}
