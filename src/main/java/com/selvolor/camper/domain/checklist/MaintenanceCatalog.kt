/*
 * Supplies the fixed catalog of checklist definitions plus a German display heading for each
 * category. The list is built once, when the object is first used, and is exposed read-only, so
 * all callers share one instance. Entries are grouped by category in declaration order, so
 * filtering by category keeps that order. Only tuv_next_date, svc_oil and svc_gas set
 * supportsDueDate to true; every other entry keeps the default false.
 */
package com.selvolor.camper.domain.checklist

object MaintenanceCatalog {
    /**
     * Holds twenty entries: eight TUV, then nine WARTUNG, then three SAISON. Every id is distinct,
     * so an id picks out exactly one definition; reusing an id would break that, and reordering
     * entries changes any order derived from this list.
     */
    val items: List<ChecklistDefinition> = listOf(
        ChecklistDefinition("tuv_next_date", ChecklistCategory.TUV, "Nächster TÜV-/HU-Termin", "Datum im Fahrzeugschein bzw. Plakette eintragen", supportsDueDate = true),
        ChecklistDefinition("tuv_papers", ChecklistCategory.TUV, "Fahrzeugschein & Unterlagen", "Zulassungsbescheinigung Teil I bereitlegen"),
        ChecklistDefinition("tuv_lights", ChecklistCategory.TUV, "Beleuchtung komplett", "Scheinwerfer, Blinker, Bremslicht, Rückfahrscheinwerfer, Kennzeichen"),
        ChecklistDefinition("tuv_tires", ChecklistCategory.TUV, "Reifen & Luftdruck", "Profil, Alter, Schäden, Reserverad/Pannenset"),
        ChecklistDefinition("tuv_brakes", ChecklistCategory.TUV, "Bremsen prüfen", "Wirkung, Handbremse, ungewöhnliche Geräusche"),
        ChecklistDefinition("tuv_safety_kit", ChecklistCategory.TUV, "Warnwesten, Warndreieck, Verbandskasten", "Verbandskasten Haltbarkeitsdatum prüfen"),
        ChecklistDefinition("tuv_wipers_horn", ChecklistCategory.TUV, "Wischer, Hupe, Scheiben", "Sicht, Funktion, Flüssigkeit"),
        ChecklistDefinition("tuv_extinguisher", ChecklistCategory.TUV, "Feuerlöscher gültig", "Prüfplakette / Austauschdatum"),
        ChecklistDefinition("svc_oil", ChecklistCategory.WARTUNG, "Motor-Service / Ölwechsel", "Nach Herstellerintervall", supportsDueDate = true),
        ChecklistDefinition("svc_gas", ChecklistCategory.WARTUNG, "Gasprüfung (G 607)", "In DE i. d. R. alle 2 Jahre – Termin eintragen", supportsDueDate = true),
        ChecklistDefinition("svc_battery", ChecklistCategory.WARTUNG, "Starter- & Wohnbatterie", "Ladezustand, Korrosion, Befestigung"),
        ChecklistDefinition("svc_water", ChecklistCategory.WARTUNG, "Frisch- & Abwasser", "Tanks reinigen, Frostschutz, Filter"),
        ChecklistDefinition("svc_toilet", ChecklistCategory.WARTUNG, "Toilette / Kassette", "Dichtungen, Chemie, Entlüftung"),
        ChecklistDefinition("svc_awning", ChecklistCategory.WARTUNG, "Markise warten", "Reinigen, Arme schmieren, Stoff trocknen"),
        ChecklistDefinition("svc_seals", ChecklistCategory.WARTUNG, "Dachluken & Dichtungen", "Undichtigkeiten, Pflege mit Dichtungsfett"),
        ChecklistDefinition("svc_fridge", ChecklistCategory.WARTUNG, "Kühlschrank / Absorber", "Belüftung, Betrieb auf allen Energien prüfen"),
        ChecklistDefinition("svc_heater", ChecklistCategory.WARTUNG, "Heizung / Boiler", "Funktionstest, Abgasführung freilegen"),
        ChecklistDefinition("sea_winterize", ChecklistCategory.SAISON, "Winterfest machen", "Wasser entleeren, Frostschutz, Lüften"),
        ChecklistDefinition("sea_spring", ChecklistCategory.SAISON, "Saisonstart-Check", "Gas, Wasser, Elektrik, Probefahrt"),
        ChecklistDefinition("sea_tire_age", ChecklistCategory.SAISON, "Reifenalter prüfen", "DOT-Nummer – oft Wechsel spätestens nach 6–10 Jahren"),
    )

    /**
     * The when is exhaustive over the enum with no else branch, so adding a category stops
     * compilation here until it gets a heading; for example, WARTUNG returns "Wartung Wohnmobil".
     */
    fun categoryTitleDe(category: ChecklistCategory): String = when (category) {
        ChecklistCategory.TUV -> "TÜV / HU"
        ChecklistCategory.WARTUNG -> "Wartung Wohnmobil"
        ChecklistCategory.SAISON -> "Saison"
    }
}
