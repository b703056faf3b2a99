/*
 * Room entity for rows of the "trip_segments" table; the defaulted fields let a caller set only
 * the values a given segment type uses.
 */
package com.selvolor.camper.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With id left at 0, Room generates the key on insert; createdAt is stamped when the object is
 * built, not when it is saved.
 */
@Entity(tableName = "trip_segments")
data class TripSegmentEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val type: String,
    val fromPlace: String = "",
    val toPlace: String = "",
    val placeName: String = "",
    val distanceKm: Double = 0.0,
    val tollEuro: Double = 0.0,
    val nightEuro: Double = 0.0,
    val nightEpochDay: Long? = null,
    val sortOrder: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
