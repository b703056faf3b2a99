/*
 * Holds the raw text of the six trip cost inputs, with the defaults used before stored values load
 * and after clearing.
 */
package com.selvolor.camper.ui.tripcost

data class TripCostDraft(
    val distanceKm: String = "",
    val consumption: String = "10",
    val fuelPrice: String = "1.70",
    val campNights: String = "",
    val campPrice: String = "28",
    val toll: String = ""
)
