/*
 * One saved campsite; an id of 0 asks Room for a generated key, and the creation time is taken
 * from the clock when the object is built.
 */
package com.selvolor.camper.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "campsites")
data class CampsiteEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val notes: String = "",
    val preferredHeading: Float? = null,
    val createdAtEpochMs: Long = System.currentTimeMillis()
)
