/*
 * Formats durations for display, reads and writes reminder and alarm-sound preferences, builds
 * random colors, and cancels notifications. The duration helpers take milliseconds or whole
 * minutes and truncate through integer division. checkIfMoreThan60Min fills an empty task list
 * with one pie slice that describes the whole timer.
 */
package com.jalrolix.timer.utils

import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.jalrolix.timer.R
import com.jalrolix.timer.Helper.ShredPref.General
import com.jalrolix.timer.Helper.ShredPref.Reminder
import com.jalrolix.timer.Modle.MyTimerModle
import com.jalrolix.timer.customview.PieDataa
import java.util.Random

var ALL_TASK_TIMES_UP = false

fun generateRandomColor(): Int {
    val random = Random()
    val red = random.nextInt(256)
    val green = random.nextInt(256)
    val blue = random.nextInt(256)

    // Alpha is fixed at 255, so every generated color is fully opaque.
    return Color.argb(255, red, green, blue)
}


fun millisToHoursMinsSecondsStr(remainingTime: Long): String {
    // For 3,725,000 ms this gives 3725 s, 62 min and 1 h, which prints as 01:02:05; below an hour
    // the hours part is dropped, so 125,000 ms prints as 02:05.
    val seconds = remainingTime / 1000
    val minutes = seconds / 60
    val hours = minutes / 60

    val remainingMinutes = minutes % 60
    val remainingSeconds = seconds % 60

    val minutesStr = String.format("%02d", remainingMinutes)
    val secondsStr = String.format("%02d", remainingSeconds)

    var timerText = "$minutesStr:$secondsStr"

    if (hours > 0) {
        val hoursStr = String.format("%02d", hours)
        timerText = "$hoursStr:$timerText"
    }

    return timerText
}

fun millisToHoursMinsStr(remainingTime: Long): String {
    val seconds = remainingTime / 1000
    val minutes = seconds / 60
    val hours = minutes / 60

    val remainingMinutes = minutes % 60

    // The plural is used only above 1, so 0 prints as "0 min"; hours are always "hour", so
    // 7,500,000 ms gives "2 hour 5 mins".
    val minutesText = "$remainingMinutes min${if (remainingMinutes > 1) "s" else ""}"

    return if (hours > 0) {
        val hoursText = "$hours hour"
        "$hoursText $minutesText"
    } else {
        minutesText
    }
}

fun storeSoundEnabled(context: Context, enabled: Boolean) {
    val sharedPreferences = context.getSharedPreferences(Reminder.REMINDER.toString(), Context.MODE_PRIVATE)
    val editor = sharedPreferences.edit()
    editor.putBoolean(Reminder.SOUND_ENABLE.toString(), enabled)
    editor.apply()
}

fun getSoundEnabled(context: Context): Boolean {
    val sharedPreferences = context.getSharedPreferences(Reminder.REMINDER.toString(), Context.MODE_PRIVATE)
    // Sound counts as enabled until storeSoundEnabled writes a value.
    return sharedPreferences.getBoolean(Reminder.SOUND_ENABLE.toString(), true)
}

/**
 * The alarm sound chosen in Settings; with none chosen yet, the app's own bell.
 */
fun getAlarmSoundUri(context: Context): Uri {
    val ringUri = context.getSharedPreferences(General.SETTING_STATUS.toString(), Context.MODE_PRIVATE)
        .getString(General.ALARM_SOUND_URI.toString(), "")
    return Uri.parse(if (ringUri.isNullOrEmpty()) "android.resource://${context.packageName}/${R.raw.bell}" else ringUri)
}

fun getTimeInHoursAndMinutes(minutes: Long): String {
    val (hours, mins) = minutesToHourAndMinutes(minutes)
    // Hours are shown even when zero, and 0 or 1 minute takes the singular: 61 gives "1 hour 1
    // min" and 30 gives "0 hour 30 mins".
    var message = "$hours hour"

    if (mins != 0L && mins != 1L) {
        message += " $mins mins"
    } else {
        message += " $mins min"
    }

    return message
}

fun minutesToHourAndMinutes(totalMinutes: Long): Pair<Long, Long> {
    val hours = totalMinutes / 60
    val minutes = totalMinutes % 60
    return Pair(hours, minutes)
}

fun checkIfMoreThan60Min(myTimerModle: MyTimerModle){
    // 3,600,000 ms is one hour. Only a longer timer with no tasks gets a slice; its value is the
    // full duration in milliseconds, its label reads duration as minutes, and a null colorcode
    // becomes 0.
    if (myTimerModle.totalDurationInMills> 3600000) {
        if (myTimerModle.tasks.isEmpty()) {
            val data = PieDataa()

            data.name = myTimerModle.timername.orEmpty()
            data.color = myTimerModle.colorcode?.toInt()?:0
            data.value = myTimerModle.totalDurationInMills
            data.duration = myTimerModle.duration
            data.durationInHoursAndMinutes =
                getTimeInHoursAndMinutes(myTimerModle.duration)

            myTimerModle.tasks.add(data)
        }
    }
}

fun dismissTimesUpNotification(context: Context){
    // Both IDs are cancelled; cancelling an ID that is not showing has no effect.
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Cancel the notification with the specified ID
    notificationManager.cancel(102)

    notificationManager.cancel(103)
}
