/*
 * Declares the two detail levels, Outer and Bubble, with ordinals 0 and 1.
 */
package com.selvolor.camper.ui.components

internal enum class DetailLevel { Outer, Bubble }
