package com.selvolor.camper.alarm

/** IDLE → ARMING (20 s countdown) → ARMED (watching the accelerometer) → TRIGGERED. */
enum class TheftAlarmPhase {
    IDLE,
    ARMING,
    ARMED,
    TRIGGERED,
}
