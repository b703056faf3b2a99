/*
 * Carries everything the trip cost screen shows: the raw text of each input, the calculated
 * single-trip result, the cost of each plan segment and their totals. The text defaults match
 * TripCostDraft, and the default result is calculated from an empty TripCostInput.
 */
package com.selvolor.camper.ui.tripcost

import com.selvolor.camper.domain.tripcost.TripCostCalculator
import com.selvolor.camper.domain.tripcost.TripCostInput
import com.selvolor.camper.domain.tripcost.TripCostResult
import com.selvolor.camper.domain.tripcost.TripPlanTotals
import com.selvolor.camper.domain.tripcost.TripSegmentCost

data class TripCostUiState(
    val distanceKm: String = "",
    val consumption: String = "10",
    val fuelPrice: String = "1.70",
    val campNights: String = "",
    val campPrice: String = "28",
    val toll: String = "",
    val result: TripCostResult = TripCostCalculator.calculate(TripCostInput()),
    val segments: List<TripSegmentCost> = emptyList(),
    val planTotals: TripPlanTotals = TripPlanTotals(0.0, 0.0, 0.0, 0.0, 0.0)
)
