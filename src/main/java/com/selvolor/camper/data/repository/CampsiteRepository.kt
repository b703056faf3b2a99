/*
 * Converts between stored campsite rows and domain campsites, and passes a live list stream plus
 * add, update and delete calls through to the DAO.
 */
package com.selvolor.camper.data.repository

import com.selvolor.camper.data.local.CampsiteDao
import com.selvolor.camper.data.local.CampsiteEntity
import com.selvolor.camper.domain.model.Campsite
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class CampsiteRepository(private val dao: CampsiteDao) {

    /**
     * Each list the DAO emits is mapped element by element, so subscribers get a new domain list
     * on every emission.
     */
    fun observeCampsites(): Flow<List<Campsite>> =
        dao.observeAll().map { entities -> entities.map(CampsiteEntity::toDomain) }

    /**
     * The id and creation time are omitted here and so come from the entity's constructor
     * defaults.
     */
    suspend fun add(
        name: String,
        latitude: Double,
        longitude: Double,
        notes: String = "",
        preferredHeading: Float? = null,
    ): Long = dao.insert(
        CampsiteEntity(
            name = name,
            latitude = latitude,
            longitude = longitude,
            notes = notes,
            preferredHeading = preferredHeading,
        ),
    )

    suspend fun delete(campsite: Campsite) {
        dao.delete(campsite.toEntity())
    }

    suspend fun update(campsite: Campsite) {
        dao.update(campsite.toEntity())
    }
}

/**
 * Arguments are positional and must follow the constructor's parameter order; swapping same-typed
 * ones such as latitude and longitude would still compile.
 */
internal fun CampsiteEntity.toDomain(): Campsite =
    Campsite(id, name, latitude, longitude, notes, preferredHeading, createdAtEpochMs)

/**
 * Carries id and creation time across, which update and delete rely on to target the existing row.
 */
internal fun Campsite.toEntity(): CampsiteEntity =
    CampsiteEntity(id, name, latitude, longitude, notes, preferredHeading, createdAtEpochMs)
