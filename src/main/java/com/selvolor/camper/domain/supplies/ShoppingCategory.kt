/*
 * Fixed set of categories that group shopping items and quick-add suggestions.
 */
package com.selvolor.camper.domain.supplies

enum class ShoppingCategory { WASSER, STROM, GAS, LEBENSMITTEL, ALLGEMEIN }
