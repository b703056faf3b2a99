/*
 * Stores and reads trip segments of two kinds, drives and overnight stays, through a segment DAO,
 * and exposes them as domain objects. Reads go through observeAll, which turns each stored entity
 * into a TripSegment. Writes build an entity, trim its text, clamp distance and money at zero and
 * upsert it. Adds number the new segment after the current highest sort order, while updates carry
 * the caller's id, sortOrder and createdAt.
 */
package com.selvolor.camper.data.repository

import com.selvolor.camper.data.local.TripSegmentDao
import com.selvolor.camper.data.local.TripSegmentEntity
import com.selvolor.camper.domain.tripcost.TripSegment
import com.selvolor.camper.domain.tripcost.TripSegmentType
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Repository für Trip Planning Entitäten.
 * - DRIVE setzt from/to/distance/toll
 * - OVERNIGHT setzt placeName/nightEuro/nightEpochDay
 */
class TripPlanRepository(
    private val dao: TripSegmentDao,
) {

    /**
     * Emits a newly mapped list each time the DAO flow emits, in whatever order the DAO query
     * returns.
     */
    fun observeAll(): Flow<List<TripSegment>> =
        dao.observeAll().map { list -> list.map { it.toDomain() } }

    suspend fun addDrive(
        fromPlace: String,
        toPlace: String,
        distanceKm: Double,
        tollEuro: Double
    ) {
        // With no stored rows maxSortOrder is null, so the first segment gets 0; if the highest is
        // 4, the new one gets 5.
        val next = (dao.maxSortOrder() ?: -1) + 1
        dao.upsert(
            TripSegmentEntity(
                type = TripSegmentType.DRIVE.name,
                fromPlace = fromPlace.trim(),
                toPlace = toPlace.trim(),
                distanceKm = distanceKm.coerceAtLeast(0.0),
                tollEuro = tollEuro.coerceAtLeast(0.0),
                sortOrder = next
            )
        )
    }

    suspend fun addOvernight(
        placeName: String,
        nightDate: LocalDate,
        nightEuro: Double
    ) {
        // Drives and overnights draw from one shared sort sequence, so they interleave in the
        // order they were added.
        val next = (dao.maxSortOrder() ?: -1) + 1
        dao.upsert(
            TripSegmentEntity(
                type = TripSegmentType.OVERNIGHT.name,
                placeName = placeName.trim(),
                nightEuro = nightEuro.coerceAtLeast(0.0),
                nightEpochDay = nightDate.toEpochDay(),
                sortOrder = next
            )
        )
    }

    suspend fun updateDrive(
        id: Long,
        fromPlace: String,
        toPlace: String,
        distanceKm: Double,
        tollEuro: Double,
        sortOrder: Int,
        createdAt: Long
    ) {
        // sortOrder and createdAt are passed through unchanged, so an edit keeps the segment's
        // position and creation time.
        dao.upsert(
            TripSegmentEntity(
                id = id,
                type = TripSegmentType.DRIVE.name,
                fromPlace = fromPlace.trim(),
                toPlace = toPlace.trim(),
                distanceKm = distanceKm.coerceAtLeast(0.0),
                tollEuro = tollEuro.coerceAtLeast(0.0),
                sortOrder = sortOrder,
                createdAt = createdAt
            )
        )
    }

    suspend fun updateOvernight(
        id: Long,
        placeName: String,
        nightDate: LocalDate,
        nightEuro: Double,
        sortOrder: Int,
        createdAt: Long
    ) {
        // The date is stored as an epoch day, so 1970-01-02 becomes 1.
        dao.upsert(
            TripSegmentEntity(
                id = id,
                type = TripSegmentType.OVERNIGHT.name,
                placeName = placeName.trim(),
                nightEuro = nightEuro.coerceAtLeast(0.0),
                nightEpochDay = nightDate.toEpochDay(),
                sortOrder = sortOrder,
                createdAt = createdAt
            )
        )
    }

    suspend fun delete(id: Long) {
        dao.delete(id)
    }

    suspend fun clear() {
        dao.clear()
    }

    private fun TripSegmentEntity.toDomain(): TripSegment {
        // Unbekannte Typen fallen auf DRIVE zurück
        val segmentType = try {
            // valueOf matches names exactly and is case-sensitive, so a stored "overnight" would
            // also come back as DRIVE.
            TripSegmentType.valueOf(type)
        } catch (_: Throwable) {
            TripSegmentType.DRIVE
        }

        // A null nightEpochDay gives a null nightDate; otherwise ofEpochDay reverses the
        // toEpochDay used when writing.
        return TripSegment(
            id = id,
            type = segmentType,
            fromPlace = fromPlace,
            toPlace = toPlace,
            placeName = placeName,
            distanceKm = distanceKm,
            tollEuro = tollEuro,
            nightEuro = nightEuro,
            nightDate = nightEpochDay?.let { LocalDate.ofEpochDay(it) },
            sortOrder = sortOrder,
            createdAt = createdAt
        )
    }
}
