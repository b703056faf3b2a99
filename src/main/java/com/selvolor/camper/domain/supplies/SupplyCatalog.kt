/*
 * Holds fixed quick-entry suggestions as category-to-text pairs and maps each category to a German
 * display title. Both are built once when the object is first used, and the list is read-only
 * through its List type.
 */
package com.selvolor.camper.domain.supplies

/** Vorschläge für die Schnelleingabe. */
object SupplyCatalog {
    /**
     * Entries are grouped by category in declaration order, so a caller filtering by category gets
     * them in the order listed here.
     */
    val quickAdds: List<Pair<ShoppingCategory, String>> = listOf(
        ShoppingCategory.WASSER to "Trinkwasser / Kanister",
        ShoppingCategory.WASSER to "Toilettenpapier",
        ShoppingCategory.WASSER to "Spülmittel",
        ShoppingCategory.WASSER to "Frischwassertank füllen",
        ShoppingCategory.WASSER to "Abwassertank leeren",
        ShoppingCategory.STROM to "Adapter / Kabeltrommel",
        ShoppingCategory.STROM to "Ladegerät / Powerbank",
        ShoppingCategory.STROM to "Sicherungen",
        ShoppingCategory.GAS to "Gasflasche tauschen / füllen",
        ShoppingCategory.GAS to "Gasanzünder / Feuerzeuge",
        ShoppingCategory.LEBENSMITTEL to "Brot / Brötchen",
        ShoppingCategory.LEBENSMITTEL to "Kaffee / Tee",
        ShoppingCategory.LEBENSMITTEL to "Milch / Haferdrink",
        ShoppingCategory.LEBENSMITTEL to "Obst & Gemüse",
        ShoppingCategory.ALLGEMEIN to "Müllbeutel",
        ShoppingCategory.ALLGEMEIN to "Geschirrtücher",
        ShoppingCategory.ALLGEMEIN to "Insektenspray",
    )

    /**
     * The when covers every enum constant without an else, so adding a category breaks compilation
     * here until it gets a title.
     */
    fun categoryTitleDe(category: ShoppingCategory): String = when (category) {
        ShoppingCategory.WASSER -> "Wasser"
        ShoppingCategory.STROM -> "Strom"
        ShoppingCategory.GAS -> "Gas"
        ShoppingCategory.LEBENSMITTEL -> "Lebensmittel"
        ShoppingCategory.ALLGEMEIN -> "Allgemein"
    }
}
