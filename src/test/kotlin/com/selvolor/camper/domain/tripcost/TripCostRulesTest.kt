/*
 * Checks the two cost calculators. TripCostCalculator totals fuel, campsite nights and toll for
 * one trip, and TripPlanCalculator prices each segment by its type and sums segment costs. Both
 * clamp negative inputs to zero.
 */
package com.selvolor.camper.domain.tripcost

import org.junit.Assert.assertEquals
import org.junit.Test

class TripCostRulesTest {
    private val eps = 1e-9

    @Test
    fun calculatorTotalsFuelCampAndToll() {
        // At 10 l per 100 km, 250 km uses 25 l, which at 1.70 € per litre costs 42.50 €; 2 nights
        // at 28 € give 56 €; with 12.50 € toll the total is 111 €.
        val r = TripCostCalculator.calculate(TripCostInput(250.0, 10.0, 1.70, 2.0, 28.0, 12.50))
        assertEquals(25.0, r.fuelLiters, eps)
        assertEquals(42.50, r.fuelEuro, eps)
        assertEquals(56.0, r.campEuro, eps)
        assertEquals(12.50, r.tollEuro, eps)
        assertEquals(111.0, r.totalEuro, eps)
    }

    @Test
    fun calculatorClampsNegativeInputs() {
        // A negative toll counts as zero, also in the total.
        val toll = TripCostCalculator.calculate(TripCostInput(250.0, 10.0, 1.70, tollEuro = -12.50))
        assertEquals(0.0, toll.tollEuro, eps)
        assertEquals(42.50, toll.totalEuro, eps)
        // Negative distance, nights and toll all become zero, so the positive consumption, price
        // and nightly rate produce no cost at all.
        val all = TripCostCalculator.calculate(TripCostInput(-250.0, 10.0, 1.70, -2.0, 28.0, -1.0))
        assertEquals(listOf(0.0, 0.0, 0.0, 0.0, 0.0), listOf(all.fuelLiters, all.fuelEuro, all.campEuro, all.tollEuro, all.totalEuro))
    }

    @Test
    fun planPricesDrivesAndNightsByTypeAndSumsThem() {
        // Fields of the other type are ignored: a drive has no night price, a night no fuel or toll.
        val drive = TripPlanCalculator.costFor(
            TripSegment(type = TripSegmentType.DRIVE, distanceKm = 250.0, tollEuro = 12.50, nightEuro = 99.0), 10.0, 1.70,
        )
        val night = TripPlanCalculator.costFor(
            TripSegment(type = TripSegmentType.OVERNIGHT, distanceKm = 100.0, tollEuro = 5.0, nightEuro = 28.0), 10.0, 1.70,
        )
        assertEquals(listOf(25.0, 42.50, 12.50, 0.0, 55.0), listOf(drive.fuelLiters, drive.fuelEuro, drive.tollEuro, drive.nightEuro, drive.totalEuro))
        assertEquals(listOf(0.0, 0.0, 0.0, 28.0, 28.0), listOf(night.fuelLiters, night.fuelEuro, night.tollEuro, night.nightEuro, night.totalEuro))
        // One drive plus two nights reproduces the single-trip figures above: 42.50 € fuel, 56 €
        // nights and 111 € in total.
        val t = TripPlanCalculator.totals(listOf(drive, night, night))
        assertEquals(listOf(42.50, 25.0, 12.50, 56.0, 111.0), listOf(t.fuelEuro, t.fuelLiters, t.tollEuro, t.nightEuro, t.totalEuro))
        // An empty segment list totals zero.
        assertEquals(0.0, TripPlanCalculator.totals(emptyList()).totalEuro, eps)
    }

    @Test
    fun planClampsNegativeTollAndNightPrice() {
        val drive = TripPlanCalculator.costFor(TripSegment(type = TripSegmentType.DRIVE, distanceKm = 100.0, tollEuro = -5.0), 10.0, 2.0)
        assertEquals(0.0, drive.tollEuro, eps)
        assertEquals(20.0, drive.totalEuro, eps)
        // A negative nightly price is clamped to 0, so the night's total is 0 as well.
        val night = TripPlanCalculator.costFor(TripSegment(type = TripSegmentType.OVERNIGHT, nightEuro = -20.0), 10.0, 2.0)
        assertEquals(0.0, night.nightEuro, eps)
        assertEquals(0.0, night.totalEuro, eps)
    }
}
