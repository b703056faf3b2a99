@file:JvmName("CampsiteRepositoryKt")

package com.selvolor.camper.data.repository

import com.selvolor.camper.data.local.CampsiteEntity
import com.selvolor.camper.domain.model.Campsite

/**
 * Positional arguments: reordering either constructor's parameters silently swaps same-typed
 * values such as latitude and longitude.
 */
internal fun CampsiteEntity.toDomain(): Campsite =
    Campsite(id, name, latitude, longitude, notes, preferredHeading, createdAtEpochMs)

internal fun Campsite.toEntity(): CampsiteEntity =
    CampsiteEntity(id, name, latitude, longitude, notes, preferredHeading, createdAtEpochMs)
