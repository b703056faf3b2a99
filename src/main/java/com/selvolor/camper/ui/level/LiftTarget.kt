/*
 * Four sides and four corners to raise, each with the German text shown on screen.
 */
package com.selvolor.camper.ui.level

enum class LiftTarget(val labelDe: String) {
    FRONT("VORNE"),
    REAR("HINTEN"),
    LEFT("LINKS"),
    RIGHT("RECHTS"),
    FRONT_LEFT("VORNE LINKS"),
    FRONT_RIGHT("VORNE RECHTS"),
    REAR_LEFT("HINTEN LINKS"),
    REAR_RIGHT("HINTEN RECHTS");
}
