/*
 * Holds the trip cost screen's input text and the stored trip plan segments, and turns both into
 * one observable screen state. User edits go through the setters into the draft flow, which is
 * combined with the repository's segment list. Each change of either recomputes the single-trip
 * result, the per-segment costs and their totals. The draft is filled once from the stored
 * settings and then written back to the settings after typing pauses, with the draftHydrated flag
 * gating both directions. Segment edits go straight to the repository.
 */
package com.selvolor.camper.ui.tripcost

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.selvolor.camper.data.preferences.SettingsDataStore
import com.selvolor.camper.data.repository.TripPlanRepository
import com.selvolor.camper.domain.tripcost.TripCostCalculator
import com.selvolor.camper.domain.tripcost.TripCostInput
import com.selvolor.camper.domain.tripcost.TripPlanCalculator
import com.selvolor.camper.domain.tripcost.TripSegment
import com.selvolor.camper.selvoLor
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TripCostViewModel(
    private val settingsDataStore: SettingsDataStore,
    private val tripPlanRepository: TripPlanRepository,
) : ViewModel() {

    /**
     * Holds the raw text of each input; numbers are parsed only when the state is derived, so
     * partial input such as "1." stays visible while typing.
     */
    private val draft = MutableStateFlow(TripCostDraft())

    // Set once the draft was loaded from the stored settings or edited by the user;
    // until then nothing is written back.
    private var draftHydrated = false

    /**
     * Recomputed on every draft change and every new segment list. WhileSubscribed(5_000) keeps
     * the combination running for five seconds after the last collector leaves, and
     * TripCostUiState() is served until the first combined value arrives.
     */
    val uiState: StateFlow<TripCostUiState> = combine(
        draft,
        tripPlanRepository.observeAll(),
    ) { d, segments ->
        val consumption = parseNumber(d.consumption, default = 10.0)
        // Consumption and fuel price are parsed once and used both for the single-trip calculation
        // and for every segment's cost, so the segment list follows whatever the user types here.
        val fuelPrice = parseNumber(d.fuelPrice, default = 1.70)
        val calcInput = TripCostInput(
            distanceKm = parseNumber(d.distanceKm),
            consumptionLPer100km = consumption,
            fuelEuroPerLiter = fuelPrice,
            campNights = parseNumber(d.campNights),
            campEuroPerNight = parseNumber(d.campPrice, default = 28.0),
            tollEuro = parseNumber(d.toll),
        )
        val costs = segments.map { TripPlanCalculator.costFor(it, consumption, fuelPrice) }
        TripCostUiState(
            distanceKm = d.distanceKm,
            consumption = d.consumption,
            fuelPrice = d.fuelPrice,
            campNights = d.campNights,
            campPrice = d.campPrice,
            toll = d.toll,
            result = TripCostCalculator.calculate(calcInput),
            segments = costs,
            planTotals = TripPlanCalculator.totals(costs),
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), TripCostUiState())

    init {
        viewModelScope.launch {
            // Only the first settings value fills the draft; later values are ignored, but the
            // collection keeps running. If the user edits before the settings arrive, patchDraft
            // has already set the flag and the typed values win.
            settingsDataStore.settings.collect { s ->
                if (!draftHydrated) {
                    draft.value = TripCostDraft(
                        distanceKm = s.tripDistanceKm,
                        consumption = s.tripConsumption,
                        fuelPrice = s.tripFuelPrice,
                        campNights = s.tripCampNights,
                        campPrice = s.tripCampPrice,
                        toll = s.tripToll,
                    )
                    // The flag is set right after the assignment, so the debounced writer below
                    // still sees the loaded draft 400 ms later and writes it back, with blank
                    // consumption, fuel price or camp price replaced by the defaults.
                    draftHydrated = true
                }
            }
        }
        // Persist the draft into the settings after typing pauses.
        draft
            .debounce(400L)
            .onEach { d ->
                if (!draftHydrated) return@onEach
                // Blank consumption, fuel price and camp price are stored as the same defaults
                // TripCostDraft uses, while blank distance, nights and toll stay blank, so an
                // emptied field comes back with its default on the next load.
                settingsDataStore.update { cur ->
                    cur.copy(
                        tripDistanceKm = d.distanceKm,
                        tripConsumption = d.consumption.ifBlank { "10" },
                        tripFuelPrice = d.fuelPrice.ifBlank { "1.70" },
                        tripCampNights = d.campNights,
                        tripCampPrice = d.campPrice.ifBlank { "28" },
                        tripToll = d.toll,
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Every setter sanitizes the text before storing it, so typed letters, signs and any second
     * decimal point never reach the draft through these setters.
     */
    fun setDistance(value: String) = patchDraft { it.copy(distanceKm = sanitizeDecimalInput(value)) }
    fun setConsumption(value: String) = patchDraft { it.copy(consumption = sanitizeDecimalInput(value)) }
    fun setFuelPrice(value: String) = patchDraft { it.copy(fuelPrice = sanitizeDecimalInput(value)) }
    fun setCampNights(value: String) = patchDraft { it.copy(campNights = sanitizeDecimalInput(value)) }
    fun setCampPrice(value: String) = patchDraft { it.copy(campPrice = sanitizeDecimalInput(value)) }
    fun setToll(value: String) = patchDraft { it.copy(toll = sanitizeDecimalInput(value)) }

    fun clearAll() {
        // Resets the draft and writes the same defaults to the settings at once instead of waiting
        // for the debounced writer.
        draft.value = TripCostDraft()
        viewModelScope.launch {
            settingsDataStore.update {
                it.copy(
                    tripDistanceKm = "",
                    tripConsumption = "10",
                    tripFuelPrice = "1.70",
                    tripCampNights = "",
                    tripCampPrice = "28",
                    tripToll = "",
                )
            }
        }
    }

    fun addDrive(from: String, to: String, km: String, toll: String) {
        viewModelScope.launch {
            // Blank or unparsable km and toll text become 0.0 through parseNumber.
            tripPlanRepository.addDrive(from, to, parseNumber(km), parseNumber(toll))
        }
    }

    fun addOvernight(place: String, date: LocalDate, euro: String) {
        viewModelScope.launch {
            tripPlanRepository.addOvernight(place, date, parseNumber(euro))
        }
    }

    fun updateDrive(segment: TripSegment, from: String, to: String, km: String, toll: String) {
        viewModelScope.launch {
            // sortOrder and createdAt are passed through unchanged from the existing segment; only
            // the edited fields come from the arguments.
            tripPlanRepository.updateDrive(
                id = segment.id,
                fromPlace = from,
                toPlace = to,
                distanceKm = parseNumber(km),
                tollEuro = parseNumber(toll),
                sortOrder = segment.sortOrder,
                createdAt = segment.createdAt,
            )
        }
    }

    fun updateOvernight(
        segment: TripSegment,
        place: String,
        date: LocalDate,
        euro: String,
    ) {
        viewModelScope.launch {
            // As in updateDrive, a blank or unparsable price becomes 0.0, and the order and
            // creation time come from the existing segment.
            tripPlanRepository.updateOvernight(
                id = segment.id,
                placeName = place,
                nightDate = date,
                nightEuro = parseNumber(euro),
                sortOrder = segment.sortOrder,
                createdAt = segment.createdAt,
            )
        }
    }

    fun deleteSegment(id: Long) {
        viewModelScope.launch { tripPlanRepository.delete(id) }
    }

    fun clearSegments() {
        viewModelScope.launch { tripPlanRepository.clear() }
    }

    private fun patchDraft(transform: (TripCostDraft) -> TripCostDraft) {
        // The flag is set before the update, so the settings collector can no longer replace this
        // edit and the debounced writer persists it.
        draftHydrated = true
        draft.update(transform)
    }

    class Factory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Takes the shared settings store and trip plan repository from the application's
            // selvoLor accessor.
            val app = application.selvoLor
            return TripCostViewModel(app.settingsDataStore, app.tripPlanRepository) as T
        }
    }
}

// Keeps digits and only the first decimal point; commas are treated as points.
internal fun sanitizeDecimalInput(raw: String): String {
    // For example, "1,5.3a" becomes "1.5.3a" and then "1.53": the comma turns into the first
    // point, and the second point and the letter are dropped. Minus signs are dropped too, so
    // parsed values are never negative.
    val normalized = raw.replace(',', '.')
    val out = StringBuilder()
    var seenDot = false
    normalized.forEach { char ->
        when {
            char.isDigit() -> out.append(char)
            char == '.' && !seenDot -> {
                out.append(char)
                seenDot = true
            }
        }
    }
    return out.toString()
}

private fun parseNumber(value: String, default: Double = 0.0): Double = sanitizeDecimalInput(value).toDoubleOrNull() ?: default
