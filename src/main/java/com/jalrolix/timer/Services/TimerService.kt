/*
 * Counts one timer down as a foreground service against an end time on the elapsed-real-time
 * clock. Each start command resets the end time and restarts a single tick chain on the main
 * looper. Each tick rounds the time left up to whole seconds, broadcasts it to this package, and
 * either updates the ongoing notification or, at zero, ends the timer. TimerActivity starts and
 * stops the service and turns the broadcasts into its display.
 */
package com.jalrolix.timer.Services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.jalrolix.timer.Activity.SplashActivity
import com.jalrolix.timer.R
import com.jalrolix.timer.utils.getAlarmSoundUri
import com.jalrolix.timer.utils.getSoundEnabled
import com.jalrolix.timer.utils.millisToHoursMinsSecondsStr

/**
 * Counts the single timer down in the background as a foreground service. Each second it
 * broadcasts the seconds left (ACTION_TICK with EXTRA_SECONDS, 0 meaning time's up); at zero it
 * plays the alarm sound when sound is on, posts the "Time's Up!" notification and stops itself.
 */
class TimerService : Service() {

    companion object {
        const val ACTION_TICK = "com.jalrolix.timer.TIMER_TICK"
        const val EXTRA_SECONDS = "seconds"
        const val CHANNEL_ID = "single_timer"
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Milliseconds on the elapsed-real-time clock, which keeps counting in deep sleep and ignores
     * changes to the wall clock.
     */
    private var endTime = 0L

    private val tick = object : Runnable {
        override fun run() {
            // Rounds up: 2500 ms left gives (2500 + 999) / 1000 = 3 and 1 ms gives 1, so 0 is sent
            // only once the end time is reached. A late tick past the end is clamped to 0.
            val remaining = ((endTime - SystemClock.elapsedRealtime() + 999) / 1000).coerceAtLeast(0)
            // setPackage keeps the broadcast inside this app.
            sendBroadcast(Intent(ACTION_TICK).setPackage(packageName).putExtra(EXTRA_SECONDS, remaining.toInt()))
            if (remaining == 0L) {
                timesUp()
            } else {
                notificationManager().notify(102, notification("Remaining time " + millisToHoursMinsSecondsStr(remaining * 1000)))
                handler.postDelayed(this, 1000 - (endTime - SystemClock.elapsedRealtime()) % 1000)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Timer", NotificationManager.IMPORTANCE_DEFAULT)
            // The channel is silent, so the per-second updates make no sound; the alarm is played
            // separately with MediaPlayer.
            channel.setSound(null, null)
            notificationManager().createNotificationChannel(channel)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing extra gives 0 seconds, so the first tick times up at once.
        endTime = SystemClock.elapsedRealtime() + (intent?.getIntExtra(EXTRA_SECONDS, 0) ?: 0) * 1000L
        startForeground(102, notification("Timer running"))
        // Removing any pending tick first keeps a repeated start from running two tick chains.
        handler.removeCallbacks(tick)
        handler.post(tick)
        // After the process is killed, the service is not restarted.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        super.onDestroy()
    }

    private fun timesUp() {
        if (getSoundEnabled(this)) {
            MediaPlayer.create(this, getAlarmSoundUri(this))?.apply {
                // The player frees itself when the sound ends, since nothing else holds it.
                setOnCompletionListener { it.release() }
                start()
            }
        }
        // Removes the ongoing notification 102; the time's-up notice uses 103, so it remains after
        // the service stops.
        stopForeground(true)
        val intent = PendingIntent.getActivity(this, 0, Intent(this, SplashActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        notificationManager().notify(103, NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.clocknotification)
            .setContentTitle("Time's Up!")
            .setAutoCancel(true)
            .setContentIntent(intent)
            .build())
        // Stopping leads to onDestroy, which removes any tick still queued.
        stopSelf()
    }

    /**
     * Ongoing and alerting only once, so the update each second replaces the text without alerting
     * again.
     */
    private fun notification(text: String) = NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(R.drawable.clocknotification)
        .setContentTitle(getString(R.string.app_name))
        .setContentText(text)
        .setOngoing(true)
        .setOnlyAlertOnce(true)
        .build()

    private fun notificationManager() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
