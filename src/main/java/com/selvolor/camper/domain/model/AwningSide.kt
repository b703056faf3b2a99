/*
 * Which vehicle side the awning is on; targetVehicleHeading uses it.
 */
package com.selvolor.camper.domain.model

enum class AwningSide {
    LEFT,
    RIGHT
}
