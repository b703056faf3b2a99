/*
 * Single row of vehicle supply levels; because the id defaults to 1, each save through the REPLACE
 * upsert overwrites the row that observeStatus reads.
 */
package com.selvolor.camper.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "supply_status")
data class SupplyStatusEntity(
    @PrimaryKey val id: Int = 1,
    val freshWaterPercent: Int = 50,
    val wasteWaterPercent: Int = 20,
    val batteryPercent: Int = 80,
    val shorePower: Boolean = false,
    val gasBottle1Percent: Int = 60,
    val gasBottle2Percent: Int = 100,
    val notes: String = ""
)
