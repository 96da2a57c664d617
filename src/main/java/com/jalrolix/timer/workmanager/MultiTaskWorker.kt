/*
 * Runs a sequence of timed tasks as a foreground WorkManager job, starting from a progress value
 * saved by TimerPauseHelper so that a paused run can resume. doWork decodes the timer model from
 * JSON input and builds a list of each unfinished task's end time. It then polls the clock every
 * 100 ms, publishing the current task, its remaining time and the total progress through
 * setProgress and the foreground notification. Shortly before each task boundary it plays a
 * countdown clip that chains into a beep, or into the alarm after the last task. On reaching the
 * total duration it reports times up, shows a notification and sets ALL_TASK_TIMES_UP; a stopped
 * or failed run returns failure instead.
 */
package com.jalrolix.timer.workmanager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.jalrolix.timer.R
import com.jalrolix.timer.Activity.SplashActivity
import com.jalrolix.timer.Helper.ShredPref
import com.jalrolix.timer.Helper.TimerPauseHelper
import com.jalrolix.timer.Modle.MyTimerModle
import com.jalrolix.timer.customview.PieDataa
import com.jalrolix.timer.utils.ALL_TASK_TIMES_UP
import com.jalrolix.timer.utils.e
import com.jalrolix.timer.utils.getAlarmSoundUri
import com.jalrolix.timer.utils.getSoundEnabled
import com.jalrolix.timer.utils.i
import com.jalrolix.timer.utils.millisToHoursMinsSecondsStr
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class MultiTaskWorker(context: Context, parameters: WorkerParameters) :

    CoroutineWorker(context, parameters) {

    /**
     * Milliseconds already completed before this run, read from TimerPauseHelper and added to the
     * elapsed wall time so that progress continues where a pause left it.
     */
    var previousProgress : Long = 0L

    /**
     * Total milliseconds into the whole timer, recomputed on each tick; it drives the loop exit
     * and the task boundary checks.
     */
    var progressTimer : Long = 0L

    lateinit var timerPauseHelper: TimerPauseHelper

    val CHANNEL_ID = "multi_task_worker"

    var startCalendar = Calendar.getInstance()

    /**
     * Lets the countdown start only once per task: it is cleared when the clip starts and set
     * again when that task is dropped.
     */
    private var announceCountDownFlag = true

    lateinit var mPlayer: MediaPlayer
    lateinit var mPlayerCountdown: MediaPlayer
    lateinit var mPlayerBeep: MediaPlayer
    lateinit var textToSpeech: TextToSpeech

    companion object {
        const val WORKER_TAG = "multi_task_worker_tag"
        const val TIMER_MODEL = "timer_model"
        const val TIMER = "timer"
        const val TIMES_UP = "times_up"
        const val TASK_NAME = "task_name"
        const val TASK_DURATION = "task_duration"
        const val TASK_MIN = "task_minutes"
        const val TASK_REMAINING_TIME_STR = "remaining_time_str"
        const val TASK_HOUR_AND_MIN = "task_hours_and_min"
    }

    override suspend fun doWork(): Result {

        val timerModelStr = inputData.getString(TIMER_MODEL)

        i("timer model str $timerModelStr")

        // Shared flag that is cleared at the start and set only after a complete run, so other
        // code can tell whether the whole sequence finished.
        ALL_TASK_TIMES_UP = false

        // notification sound

        val uri: Uri = getAlarmSoundUri(applicationContext)
        mPlayer = MediaPlayer.create(this.applicationContext, uri)
        mPlayerCountdown =
            MediaPlayer.create(
                this.applicationContext,
                Uri.parse("android.resource://${this.applicationContext.packageName}/${R.raw.countdown}")
            )
        mPlayerBeep =
            MediaPlayer.create(
                this.applicationContext,
                Uri.parse("android.resource://${this.applicationContext.packageName}/${R.raw.beep}")
            )

        textToSpeech = TextToSpeech(
            this.applicationContext,
            TextToSpeech.OnInitListener { status ->
                if (status != TextToSpeech.ERROR) textToSpeech.language = Locale.US
            }
        )


        val modelType = object : TypeToken<MyTimerModle>() {}.type

        val timerModel: MyTimerModle = Gson().fromJson(timerModelStr, modelType)

        timerPauseHelper = TimerPauseHelper(applicationContext)

        // Reset here so that elapsed time counts from the start of doWork, not from construction.
        startCalendar = Calendar.getInstance()

        // get previous progress
        previousProgress = timerPauseHelper.getMultiTimerProgress()

        // Holds the end time of each unfinished task, measured from the start of the whole timer.
        // It is added to and removed from together with tasksList, so the heads of both lists name
        // the same task. Example: tasks of 30000, 20000 and 40000 ms with previousProgress 35000
        // give ends 30000 (skipped, already passed), 50000 and 90000, so the run resumes inside
        // the second task.
        val cummulativeTimeList = LinkedList<Int>()
        val tasksList = LinkedList<PieDataa>()

        var cummulative = 0L
        timerModel.tasks.forEach { task->
            cummulative += task.value
            if(cummulative > previousProgress){
                cummulativeTimeList.add(cummulative.toInt())
                tasksList.add(task)
            }
        }


        i("timer model $timerModel size ${tasksList.size}")

        // runBlocking holds the worker's coroutine until the loop ends. An exception is logged and
        // the run fails: it has not run out.
        val failed = runBlocking {
            try {

                while (progressTimer < timerModel.totalDurationInMills && !isStopped){

                    // Elapsed time comes from the wall clock rather than from counting ticks, so
                    // slow iterations do not make the timer drift.
                    progressTimer = previousProgress + Calendar.getInstance().timeInMillis  - startCalendar.timeInMillis

                    if (cummulativeTimeList.isNotEmpty()) {

                        // start the countdown sound shortly before the current task ends
                        if (progressTimer + 3200 > cummulativeTimeList.first && announceCountDownFlag) {

                            // Example: with the current task ending at 60000 and progressTimer at
                            // 56900, 56900 + 3200 exceeds 60000, so the countdown plays with 3100
                            // ms left. The second argument is true only for the last remaining
                            // task, which makes the clip end in the alarm.
                            announceCountDownFlag = false

                            playCountDown(
                                cummulativeTimeList.first - progressTimer,
                                cummulativeTimeList.size == 1
                            )
                        }

                        // Only the head is removed per tick; if several boundaries were passed at
                        // once, the rest are dropped on the following ticks.
                        if (progressTimer > cummulativeTimeList.first) {
                            i("progress $progressTimer removing first object ${cummulativeTimeList.first}")

                            cummulativeTimeList.removeFirst()
                            tasksList.removeFirst()
                            announceCountDownFlag = true
                        }
                    }

                    // Once the last boundary is passed tasksList is empty, so progress and
                    // notification updates stop while the loop runs on until totalDurationInMills.
                    if(tasksList.isNotEmpty()){
                        val timeStr = millisToHoursMinsSecondsStr(cummulativeTimeList.first - progressTimer)
                        val taskName = tasksList.first.name

                        setProgress(
                            workDataOf(
                                TIMER to progressTimer,
                                TASK_NAME to taskName,
                                TASK_DURATION to tasksList.first.value,
                                TASK_MIN to tasksList.first.minutes,
                                TASK_HOUR_AND_MIN to tasksList.first.durationInHoursAndMinutes,
                                TASK_REMAINING_TIME_STR to timeStr
                            )
                        )

                        // Reposts the foreground notification on every tick with the same id, so
                        // it shows the live remaining time.
                        setForeground(createForegroundInfo(timeStr,tasksList.first))

                    }

                    delay(100)
                }
                // This value becomes failed: false when the loop ends by time or by stop, true
                // when an exception was caught.
                false

            } catch (exception: Exception) {
                e(exception)
                true
            }


        }

        // The speech engine was never used. The players go on the main thread, where their own
        // callbacks run: once the alarm ends, or at once when no alarm is to ring.
        textToSpeech.shutdown()
        val releasePlayers = Runnable { mPlayerCountdown.release(); mPlayerBeep.release(); mPlayer.release() }
        if (isStopped || failed || !getSoundEnabled(applicationContext)) {
            Handler(Looper.getMainLooper()).post(releasePlayers)
        } else {
            mPlayer.setOnCompletionListener { releasePlayers.run() }
        }

        // A stopped worker (paused or reset), or one that failed, has not run out. Otherwise times
        // up is reported at the end, so observers see the final state.
        if (isStopped || failed) return Result.failure()
        // Reached only when the loop ran to the total duration.
        setProgress(
            workDataOf(
                TIMER to progressTimer,
                TIMES_UP to true
            )
        )
        showTimesUpNotification()

        ALL_TASK_TIMES_UP = true

        i("timer model completed")
        return Result.success()
    }


    /**
     * Positions the countdown clip so that it ends as the task does. For a 4000 ms clip with 3100
     * ms remaining it seeks to 900; when more time remains than the clip lasts, it plays from 0.
     * When the clip ends, its listener plays the alarm for the last task or the beep for any
     * other. Nothing plays while sound is disabled in settings.
     */
    private fun playCountDown(millisRemaining: Long, finalTask: Boolean) {

        if (getSoundEnabled(applicationContext)) {
            i("duration of the file ${mPlayerCountdown.duration} millis remaining $millisRemaining")
            val seekTo =
                if ((mPlayerCountdown.duration - millisRemaining) >= 0) {
                    (mPlayerCountdown.duration - millisRemaining).toInt()
                } else {
                    0
                }

            i("seek to $seekTo")
            mPlayerCountdown.seekTo(seekTo)
            mPlayerCountdown.start()

            mPlayerCountdown.setOnCompletionListener {
                i("on complete listener")
                if (finalTask) {
                    playTimesUpSound()
                } else {
                    playBeep()

                }
            }
        }

    }

    /**
     * When doWork finishes a full run with sound enabled, the completion of this player releases
     * all three players.
     */
    private fun playTimesUpSound() {

        if (getSoundEnabled(applicationContext)) {
            mPlayer.start()

        }

    }

    /**
     * The beep marks the end of a task that is not the last.
     */
    private fun playBeep() {
        if (getSoundEnabled(applicationContext)) {

            mPlayerBeep.start()


        }

    }


    /**
     * Builds the foreground notification, titled with the current task name and showing the
     * formatted remaining time. On Android O and later the channel is created first, because a
     * notification there must be posted to an existing channel.
     */
    private fun createForegroundInfo(timeStr : String,task : PieDataa): ForegroundInfo {


        // Create a Notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }


        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.clocknotification)
            .setColor(applicationContext.resources.getColor(R.color.clock_red))
            .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources,R.mipmap.ic_launcher_foreground))
            .setContentTitle(task.name)
            .setTicker(task.name)
            .setContentText("Remaining time $timeStr")
        .setOngoing(false)
            .build()
        return ForegroundInfo(102, notification)
    }

    // Creates a Notification channel, for OREO and higher.
    private fun createChannel() {
        val importance = NotificationManager.IMPORTANCE_DEFAULT //Set the importance level
        val notificationChannel = NotificationChannel(CHANNEL_ID, "Visual Timer Task timer", importance)
        // With no sound and no vibration, the notification refreshed every 100 ms stays silent,
        // and all audible cues come from the MediaPlayers.
        notificationChannel.setSound(null, null)
        notificationChannel.enableVibration(false)
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)
    }

    /**
     * Posts the times-up notification on the same channel. Tapping it opens SplashActivity with
     * the boolean extra "istimsup" set, and auto-cancel removes it after the tap.
     */
    private fun showTimesUpNotification(){

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.clocknotification)
            .setColor(applicationContext.resources.getColor(R.color.clock_red))
            .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources,R.mipmap.ic_launcher_foreground))
            .setContentTitle("Time's Up!")
            .setSound(getdefualttone())
            .setTicker("Time's Up!")
            .setAutoCancel(true)
            .setSound(null)
            .apply {
                val intent = Intent(applicationContext, SplashActivity::class.java)
                intent.putExtra("istimsup",true)
                setContentIntent(
                    PendingIntent.getActivity(
                        applicationContext,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
            }
            .build()

        val mNotificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.notify(103, notification)
    }

    /**
     * Reads the alarm sound URI string saved in the settings preferences and parses it into a Uri.
     */
    fun getdefualttone(): Uri? {
        val shred = applicationContext.getSharedPreferences(ShredPref.General.SETTING_STATUS.toString(), Context.MODE_PRIVATE)
        val ringUri = shred.getString(ShredPref.General.ALARM_SOUND_URI.toString(), "")
        return Uri.parse(ringUri)
    }

}
