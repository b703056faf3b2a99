package com.selvolor.camper.domain.supplies

/**
 * Vorräte-Status für den Camper.
 *
 * Prozent-Werte: 0-100.
 */
data class SupplyStatus(
    val freshWaterPercent: Int = 50,
    val wasteWaterPercent: Int = 20,
    val batteryPercent: Int = 80,
    val shorePower: Boolean = false,
    val gasBottle1Percent: Int = 60,
    val gasBottle2Percent: Int = 100,
    val notes: String = "",
)
