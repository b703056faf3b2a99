package com.selvolor.camper

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Affichage bord à bord avec barres système transparentes.
        enableEdgeToEdge()
        // Le contenu gère lui-même les insets système.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Cold start path: onNewIntent only covers an activity that is already running.
        handleAlarmIntent(intent)
        setContent {
            SelvoLorAppEntry()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent() calls see the alarm intent, not the one
        // that started the activity.
        setIntent(intent)
        handleAlarmIntent(intent)
    }

    private fun handleAlarmIntent(intent: Intent?) {
        if (intent?.getBooleanExtra(EXTRA_ALARM_TRIGGERED, false) == true) {
            turnScreenOnForAlarm()
        }
    }

    /** Réveille l’écran sur l’alarme (écran éteint, verrouillé ou luminosité réduite). */
    fun turnScreenOnForAlarm() {
        // setShowWhenLocked and setTurnScreenOn exist from API 27. The deprecated flags below
        // still cover older releases.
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
        // 1f forces full brightness for this window only, overriding the system setting.
        window.attributes = window.attributes.apply { screenBrightness = 1f }
    }

    companion object {
        const val EXTRA_ALARM_TRIGGERED = "extra_alarm_triggered"
    }
}
