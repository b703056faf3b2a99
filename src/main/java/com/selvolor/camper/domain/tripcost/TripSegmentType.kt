/*
 * Distinguishes driving segments from overnight stops within a trip.
 */
package com.selvolor.camper.domain.tripcost

enum class TripSegmentType {
    DRIVE,
    OVERNIGHT,
}
