package com.selvolor.camper.domain.model

/**
 * Heading convention: 0° = North, 90° = East, 180° = South, 270° = West.
 */
object CompassHeadings {
    /**
     * Same azimuths as PreferredSunDirection; isAligned defaults to ±8°, a 16° window.
     */
    const val NORTH = 0f
    const val EAST = 90f
    const val SOUTH = 180f
    const val WEST = 270f

    /** Between south and west. */
    const val SOUTHWEST = 225f

    /** Tolerance in degrees within which a heading counts as aligned. */
    const val ALIGNMENT_TOLERANCE_DEG = 8f
}
