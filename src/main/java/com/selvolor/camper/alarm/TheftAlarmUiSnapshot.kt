package com.selvolor.camper.alarm

/**
 * What the Alarm screen shows of the running alarm. The service publishes a fresh snapshot on
 * every phase change, so the fields below belong to the current phase only.
 */
data class TheftAlarmUiSnapshot(
    val phase: TheftAlarmPhase = TheftAlarmPhase.IDLE,
    /** Seconds until ARMED; only counts while ARMING. */
    val armingSecondsLeft: Int = 0,
    /** Numbers the alarm SMS went out to after the trigger. */
    val smsSentTo: List<String> = emptyList(),
    /** How many calls to the alarm number were started after the trigger. */
    val callsStarted: Int = 0,
    /** German hint, e.g. why arming was refused or what a missing permission prevented. */
    val notice: String? = null,
)
