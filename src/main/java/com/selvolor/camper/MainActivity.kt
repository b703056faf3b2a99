/*
 * Hosts the Compose app and drives the window for the theft alarm. An intent carrying
 * EXTRA_ALARM_TRIGGERED wakes the screen from onCreate or onNewIntent, and AlarmScreenEffects
 * watches TheftAlarmBus and sets flags and brightness for each phase. TRIGGERED calls
 * turnScreenOnForAlarm and flashes the brightness. ARMING keeps the screen on at system
 * brightness, ARMED lets it sleep at near-minimum brightness, and IDLE undoes the alarm settings.
 * When the composition is disposed, keep-screen-on and the brightness override are cleared.
 */
package com.selvolor.camper

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvolor.camper.alarm.TheftAlarmBus
import com.selvolor.camper.alarm.TheftAlarmPhase
import com.selvolor.camper.ui.SelvoLorApp
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Randlose Darstellung mit transparenten Systemleisten.
        enableEdgeToEdge()
        // Der Inhalt kümmert sich selbst um die System-Insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Checked before setContent, so a launch by an alarm intent wakes the screen as the
        // activity is created.
        handleAlarmIntent(intent)
        setContent {
            SelvoLorAppEntry()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one rather than the
        // launching one, then runs the same alarm check for an activity that is already alive.
        setIntent(intent)
        handleAlarmIntent(intent)
    }

    private fun handleAlarmIntent(intent: Intent?) {
        // A null intent and a missing extra both end up false, so only an explicit true wakes the
        // screen.
        if (intent?.getBooleanExtra(EXTRA_ALARM_TRIGGERED, false) == true) {
            turnScreenOnForAlarm()
        }
    }

    /** Weckt den Bildschirm beim Alarm (Bildschirm aus, gesperrt oder abgedunkelt). */
    fun turnScreenOnForAlarm() {
        // setShowWhenLocked and setTurnScreenOn exist from API 27; the window flags below are
        // added on every version, so older devices get the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        @Suppress("DEPRECATION")
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
        )
        // Full brightness for this window only, overriding the system setting.
        window.attributes = window.attributes.apply {
            screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
        }
    }

    companion object {
        const val EXTRA_ALARM_TRIGGERED = "extra_alarm_triggered"
    }
}

/**
 * Content of MainActivity: the app itself, with the theft alarm's window effects beside it.
 */
@Composable
fun SelvoLorAppEntry() {
    AlarmScreenEffects()
    SelvoLorApp()
}

/**
 * Setzt Fensterflags und Helligkeit je nach Phase des Diebstahlalarms.
 */
@Composable
private fun AlarmScreenEffects() {
    val context = LocalContext.current
    // If the context is not a MainActivity, the composable returns before registering any effect,
    // so the window is left untouched.
    val activity = context as? MainActivity ?: return
    val snapshot by TheftAlarmBus.snapshot.collectAsStateWithLifecycle()

    // Keyed on the phase, so it reruns only when the phase changes, not on other snapshot updates.
    LaunchedEffect(snapshot.phase) {
        val window = activity.window
        when (snapshot.phase) {
            TheftAlarmPhase.TRIGGERED -> {
                activity.turnScreenOnForAlarm()
            }
            TheftAlarmPhase.ARMING -> {
                @Suppress("DEPRECATION")
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                window.attributes = window.attributes.apply {
                    screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                }
            }
            TheftAlarmPhase.ARMED -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                window.attributes = window.attributes.apply {
                    // 0.01 on the 0..1 brightness scale keeps the screen barely lit while armed.
                    screenBrightness = 0.01f
                }
            }
            // Undoes what turnScreenOnForAlarm sets (the flags and, from API 27, show-when-locked
            // and turn-screen-on) and hands brightness back to the system.
            TheftAlarmPhase.IDLE -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    activity.setShowWhenLocked(false)
                    activity.setTurnScreenOn(false)
                }
                @Suppress("DEPRECATION")
                window.clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                )
                window.attributes = window.attributes.apply {
                    screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                }
            }
        }
    }

    LaunchedEffect(snapshot.phase) {
        // Restarted on every phase change; for any phase other than TRIGGERED it ends at once, and
        // the restart also cancels a running flash loop.
        if (snapshot.phase != TheftAlarmPhase.TRIGGERED) return@LaunchedEffect
        val window = activity.window
        var bright = true
        // Reads the bus directly instead of the captured snapshot, so the loop stops as soon as
        // the phase leaves TRIGGERED, even before this effect is cancelled.
        while (isActive && TheftAlarmBus.snapshot.value.phase == TheftAlarmPhase.TRIGGERED) {
            window.attributes = window.attributes.apply {
                screenBrightness = if (bright) WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL else 0.05f
            }
            bright = !bright
            // Each step lasts 280 ms, so one full-then-0.05 cycle takes 560 ms.
            delay(280)
        }
    }

    // Keyed on Unit, so it is set up once, and its onDispose runs when this composable leaves the
    // composition.
    DisposableEffect(Unit) {
        onDispose {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            activity.window.attributes = activity.window.attributes.apply {
                screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            }
        }
    }
}
