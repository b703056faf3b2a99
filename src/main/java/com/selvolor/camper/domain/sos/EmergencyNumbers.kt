/*
 * Looks up emergency numbers by country code from a fixed in-memory table, so it works without a
 * network or any service call. Callers pass a two-letter code to forCountryCode, which uppercases
 * it and reads the private map. A null or blank code gets the EU entry as is, and an unknown code
 * gets a copy of it that names the requested code. The table carries both "GB" and "UK" with the
 * same data, so either spelling resolves to 999. Every result is an EmergencyInfo value, and all
 * entries are built once when the object is first used.
 */
package com.selvolor.camper.domain.sos

/**
 * Offline-Statik der wichtigsten Notrufnummern je ISO-Ländercode (ISO 3166-1 alpha-2).
 */
object EmergencyNumbers {

    /**
     * One lookup result. The numbers are strings, so leading zeros survive, as in Australia's
     * "000". Entries built with three arguments leave noteDe null, so callers have to handle a
     * missing note.
     */
    data class EmergencyInfo(
        val countryCode: String,      // ISO:3166-1
        val countryNameDe: String,
        val primaryNumber: String,    // bevorzugte Netz-weite Nummer
        val noteDe: String? = null    // optionale Hinweise (z. B. Rettung/Polizei getrennt)
    )

    /** Fallback, wenn Ländercode fehlt oder unbekannt ist. */
    val fallbackEu = EmergencyInfo("EU", "Europa (Fallback)", "112", "EU-Notruf")

    // Schlüssel = ISO-3166-1 ALPHA-2 (Groß). Kurze Nachschlagetabelle.
    private val byIso: Map<String, EmergencyInfo> = mapOf(
        "DE" to EmergencyInfo("DE", "Deutschland", "112", "Polizei auch 110"),
        "AT" to EmergencyInfo("AT", "Österreich", "112", "Polizei 133 · Rettung 144"),
        "CH" to EmergencyInfo("CH", "Schweiz", "112", "Polizei 117 · Rettung 144"),
        "FR" to EmergencyInfo("FR", "Frankreich", "112", "Polizei 17 · Rettung 15"),
        "IT" to EmergencyInfo("IT", "Italien", "112"),
        "ES" to EmergencyInfo("ES", "Spanien", "112"),
        "PT" to EmergencyInfo("PT", "Portugal", "112"),
        "NL" to EmergencyInfo("NL", "Niederlande", "112"),
        "BE" to EmergencyInfo("BE", "Belgien", "112"),
        "LU" to EmergencyInfo("LU", "Luxemburg", "112"),
        "DK" to EmergencyInfo("DK", "Dänemark", "112"),
        "SE" to EmergencyInfo("SE", "Schweden", "112"),
        "NO" to EmergencyInfo("NO", "Norwegen", "112"),
        "FI" to EmergencyInfo("FI", "Finnland", "112"),
        "PL" to EmergencyInfo("PL", "Polen", "112"),
        "CZ" to EmergencyInfo("CZ", "Tschechien", "112"),
        "SK" to EmergencyInfo("SK", "Slowakei", "112"),
        "HU" to EmergencyInfo("HU", "Ungarn", "112"),
        "SI" to EmergencyInfo("SI", "Slowenien", "112"),
        "HR" to EmergencyInfo("HR", "Kroatien", "112"),
        "BA" to EmergencyInfo("BA", "Bosnien und Herzegowina", "112"),
        "RS" to EmergencyInfo("RS", "Serbien", "112"),
        "ME" to EmergencyInfo("ME", "Montenegro", "112"),
        "MK" to EmergencyInfo("MK", "Nordmazedonien", "112"),
        "AL" to EmergencyInfo("AL", "Albanien", "112"),
        "GR" to EmergencyInfo("GR", "Griechenland", "112"),
        "BG" to EmergencyInfo("BG", "Bulgarien", "112"),
        "RO" to EmergencyInfo("RO", "Rumänien", "112"),
        "MD" to EmergencyInfo("MD", "Moldau", "112"),
        "UA" to EmergencyInfo("UA", "Ukraine", "112"),
        "IE" to EmergencyInfo("IE", "Irland", "112", "auch 999"),
        "GB" to EmergencyInfo("GB", "Vereinigtes Königreich", "999", "auch 112"),
        "UK" to EmergencyInfo("UK", "Vereinigtes Königreich", "999", "auch 112"),
        "IS" to EmergencyInfo("IS", "Island", "112"),
        "EE" to EmergencyInfo("EE", "Estland", "112"),
        "LV" to EmergencyInfo("LV", "Lettland", "112"),
        "LT" to EmergencyInfo("LT", "Litauen", "112"),
        "TR" to EmergencyInfo("TR", "Türkei", "112"),
        "US" to EmergencyInfo("US", "USA", "911"),
        "CA" to EmergencyInfo("CA", "Kanada", "911"),
        "MX" to EmergencyInfo("MX", "Mexiko", "911"),
        "AU" to EmergencyInfo("AU", "Australien", "000", "auch 112 vom Handy"),
        "NZ" to EmergencyInfo("NZ", "Neuseeland", "111"),
        "JP" to EmergencyInfo("JP", "Japan", "119", "Polizei 110"),
        "KR" to EmergencyInfo("KR", "Südkorea", "119", "Polizei 112"),
        "CN" to EmergencyInfo("CN", "China", "120", "Polizei 110 · Feuer 119"),
        "IN" to EmergencyInfo("IN", "Indien", "112"),
        "ZA" to EmergencyInfo("ZA", "Südafrika", "112", "auch 10111"),
        "MA" to EmergencyInfo("MA", "Marokko", "112", "Rettung 15 · Polizei 19"),
        "TN" to EmergencyInfo("TN", "Tunesien", "190", "Rettung 198"),
        "EG" to EmergencyInfo("EG", "Ägypten", "122", "Rettung 123"),
        "AE" to EmergencyInfo("AE", "VAE", "999", "Rettung 998"),
        "TH" to EmergencyInfo("TH", "Thailand", "191", "Rettung 1669"),
        "VN" to EmergencyInfo("VN", "Vietnam", "113", "Rettung 115"),
        "BR" to EmergencyInfo("BR", "Brasilien", "190", "Rettung 192"),
        "AR" to EmergencyInfo("AR", "Argentinien", "911"),
        "CL" to EmergencyInfo("CL", "Chile", "133", "Rettung 131"),
        "RU" to EmergencyInfo("RU", "Russland", "112")
    )

    /** Nachschlag: 2-buchstabiger ISO → EmergencyInfo oder EU-Fallback. */
    fun forCountryCode(iso: String?): EmergencyInfo {
        // Null, empty or whitespace-only input returns fallbackEu itself, with countryCode "EU"
        // and note "EU-Notruf", rather than a copy.
        if (iso.isNullOrBlank()) return fallbackEu
        // Matching ignores case because the key is uppercased before the map read, so "de" finds
        // "DE" and gives 112 with the police note 110. A code missing from the table, such as
        // "xx", yields a copy of the EU entry with countryCode and countryNameDe both "XX". It
        // keeps primaryNumber "112" and replaces the note, so the UI can show which code went
        // unmatched. Kotlin's uppercase() ignores the device locale, so a Turkish locale does not
        // change the keys.
        return byIso[iso.uppercase()] ?: fallbackEu.copy(
            countryCode = iso.uppercase(),
            countryNameDe = iso.uppercase(),
            noteDe = "Landesnummer unbekannt – EU-Notruf 112 als Fallback"
        )
    }
}
