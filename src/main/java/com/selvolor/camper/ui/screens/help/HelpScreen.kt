/*
 * Shows a fixed, scrollable help page: a column on a vertical gradient holds a section header and
 * then a series of titled text cards, each drawn by the private card composable below. The only
 * state is the scroll position that Compose remembers. Every heading and explanation is a
 * hard-coded German string literal, so nothing shown depends on the user's current settings or
 * sensor data.
 */
package com.selvolor.camper.ui.screens.help

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

import com.selvolor.camper.ui.components.SectionHeader

/**
 * Takes an optional modifier, which is applied first so a caller's size or padding constraints
 * wrap the screen's own full-size layout.
 */
@Composable
fun HelpScreen(modifier: Modifier = Modifier) {
    // Modifier order matters here. The background comes before verticalScroll, so the gradient
    // stays fixed to the viewport while the content scrolls over it. The padding comes after
    // verticalScroll, so the 20 dp inset sits inside the scrolled content and scrolls away with it
    // instead of clipping it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        MaterialTheme.colorScheme.background,
                        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f),
                    )
                )
            )
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
    ) {
        // The header comes from the shared components package, so its look is defined there and
        // not on this screen.
        SectionHeader("Hilfe", "So richtest du dein Wohnmobil optimal aus.")
        // The gap under the header is a fixed 16 dp. The cards after it carry their own 12 dp
        // bottom spacing, so no spacers are needed between them.
        Spacer(Modifier.height(16.dp))
        // Cards appear in the order of these calls. To add or move a help topic, insert or reorder
        // a HelpCard call. No list or index needs updating.
        HelpCard(
            "Ziel der App",
            "NivoCamper hilft dir, das Wohnmobil so zu drehen, dass die Markise in deine Wunschrichtung zeigt – für lange Sonne und angenehmen Schatten.",
        )
        HelpCard(
            "Wunschrichtung der Markise",
            "Unter Mehr → Markise/Ausrichtung wählst du die Himmelsrichtung (z. B. Südwest). Ausrichten und Sonnenverlauf nutzen dieselbe Einstellung. Standard ist Südwest (Abendsonne).",
        )
        HelpCard(
            "Die drehbare Scheibe",
            "In der Mitte des Wohnmobils sitzt eine kreisförmige Scheibe mit dem fehlenden Bildausschnitt. Nur in der korrekten Position schließen Dachlinien, Fenster und Markise nahtlos an. Bei falscher Drehung wirkt das Bild unterbrochen.",
        )
        HelpCard(
            "Mit Kompass ausrichten",
            "Aktiviere den Kompass in den Einstellungen. Halte das Smartphone so, dass die Oberkante in Fahrtrichtung (Nase) des Wohnmobils zeigt. Die Scheibe folgt automatisch. Bei korrektem Ziel erscheinen Häkchen, Animation, Vibration und optional ein Signalton.",
        )
        HelpCard(
            "Manuell drehen",
            "Ist der Sensorsmodus aus, kannst du die Scheibe mit dem Finger drehen, bis alles zusammenpasst – ideal zum Üben ohne Magnetometer.",
        )
        HelpCard(
            "Markise links / rechts",
            "Stelle in den Einstellungen ein, auf welcher Seite die Markise montiert ist. Daraus berechnet NivoCamper den nötigen Fahrzeugkurs für deine Wunschrichtung.",
        )
        HelpCard(
            "Sonnenverlauf",
            "Der Farbbalken ist kein Wetterbericht: er entsteht aus Sonnenstand und Wunschrichtung der Markise für den GPS-Standort. Vormittagsschatten bei Südwest ist normal (Sonne steht morgens im Osten). Hellgold = Sonne vormittags, Orangegold = Sonne nachmittags, Grün = Schatten.",
        )
        HelpCard(
            "Wartung & TÜV",
            "Unter Mehr → Wartung & TÜV findest du eine Checkliste (HU-Termin, Gasprüfung, Batterie, Markise …). Punkte abhaken und Fälligkeiten setzen.",
        )
        HelpCard(
            "Versorgung & Vorräte",
            "Unter Mehr → Versorgung & Vorräte stellst du Füllstände für Frisch-/Abwasser, Batterie und Gasflaschen ein und führst eine Einkaufsliste mit Schnellauswahl (Wasser, Strom, Gas, Lebensmittel).",
        )
        // Numbers such as the 20 s dimming delay are plain text in this string and are not read
        // from any setting. If the behaviour changes, this text must be edited by hand.
        HelpCard(
            "Diebstahlalarm",
            "Alarmnummer hinterlegen (Anruf + SMS), optional eine zweite Nummer nur für SMS. Empfindlichkeit wählen, Bereitschaft starten. Nach 20 s Display abgedunkelt. Bei Bewegung: laute Sirene, blinkendes Display, professionelle SMS mit Zeit und Position (an beide Nummern) sowie Anruf mit Wiederholung. Akku-Optimierung für die App deaktivieren, damit Anruf und SMS auch bei dunklem Bildschirm zuverlässig starten.",
        )
        HelpCard(
            "Reisekosten & Reise planen",
            "Unter Mehr → Reisekosten: Schnellrechner für Verbrauch und Spritpreis. Darunter „Reise planen“: Fahrten (von/nach, km, Maut) und Übernachtungen (Ort, Datum, €/Nacht) speichern. Sprit je Fahrt aus km × Verbrauch × Preis. Etappen lassen sich einzeln löschen; Summe aus Sprit, Maut und Nächten.",
        )
        HelpCard(
            "Unterstützen",
            "Über Mehr → „NivoCamper unterstützen“ kannst du Alex und Kim per PayPal (spende@mail.example) eine Spende senden.",
        )
        HelpCard(
            "SOS",
            "Im Notfall öffnet SOS die landestypische Notrufnummer (z. B. 112 in der EU, 911 in den USA) anhand deines GPS-Standorts. Position als Dezimal- und GMS-Koordinaten, Genauigkeit und Kartenlink lassen sich teilen oder per SMS senden.",
        )
        HelpCard(
            "Wasserwaage (Libelle)",
            "Handy flach, Display-Oberseite = Fahrzeug-VORNE. Bei Neigung nur vorn/hinten: Anzeige „VORNE“ oder „HINTEN“. Bei zusätzlicher Querlage die konkrete Ecke, z. B. „VORNE LINKS“.",
        )
        HelpCard(
            "Wetter",
            "Aktuelles Wetter und 3-Tage-Vorhersage kommen von Open-Meteo (ohne API-Key). Dafür braucht die App Internet und idealerweise GPS.",
        )
        HelpCard(
            "Sensoren",
            "Genutzt werden Kompass (Rotation Vector / Magnetometer), Beschleunigungssensor (Libelle / Alarm), Gyroskop (über Sensor-Fusion) und GPS.",
        )
        // This spacer adds room at the very end. After the last card's own 12 dp bottom padding,
        // it adds 24 dp, and the column's 20 dp padding follows it. That gives 56 dp below the
        // last card before the end of the scroll range.
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Draws one rounded card from a title and a body string. It has no state and no click handling.
 */
@Composable
private fun HelpCard(title: String, body: String) {
    // The bottom padding comes before the background, so the 12 dp gap lies outside the rounded
    // surface. The later 16 dp padding is the inner margin around the text. The surface colour at
    // 0.9 alpha lets a little of the screen gradient show through.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp)
            .background(
                MaterialTheme.colorScheme.surface.copy(alpha = 0.9f),
                RoundedCornerShape(18.dp),
            )
            .padding(16.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(6.dp))
        // The body uses onSurfaceVariant, so it reads as secondary to the title above it and the 6
        // dp spacer between them.
        Text(
            body,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
