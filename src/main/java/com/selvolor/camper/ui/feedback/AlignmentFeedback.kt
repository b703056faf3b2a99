/*
 * Plays a brief confirmation cue, vibration and tone each switched by its own flag and wrapped in
 * runCatching, so a failure in either is swallowed and never blocks the other.
 */
package com.selvolor.camper.ui.feedback

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * Kurze Rückmeldung per Vibration und/oder leisem Ton.
 */
object AlignmentFeedback {

    fun celebrate(context: Context, vibrate: Boolean, sound: Boolean) {
        if (vibrate) {
            runCatching {
                // API 31 and later reach the vibrator through VibratorManager; older releases use
                // the deprecated VIBRATOR_SERVICE lookup.
                val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    context.getSystemService(VibratorManager::class.java)!!.defaultVibrator
                } else {
                    @Suppress("DEPRECATION")
                    context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                }
                // Timings alternate off and on: no delay, a 40 ms buzz, a 60 ms pause, then a 40
                // ms buzz; repeat index -1 plays the pattern once.
                vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 40, 60, 40), -1))
            }
        }
        if (sound) {
            // Eigener, leise geregelter Ton statt Systemklick — TONE_PROP_ACK ist kurz und dezent.
            runCatching {
                // Volume 60 is on the generator's 0 to 100 scale, applied to the notification
                // stream.
                val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60)
                tone.startTone(ToneGenerator.TONE_PROP_ACK, 180)
                // Freigabe erst, nachdem der Ton abgespielt ist.
                Handler(Looper.getMainLooper()).postDelayed({ tone.release() }, 300)
            }
        }
    }
}
