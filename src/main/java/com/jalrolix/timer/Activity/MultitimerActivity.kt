/*
 * Runs a multi-task countdown screen. It reads a timer model passed as JSON in the intent and
 * enqueues a background worker to count. The worker's progress is drawn on a pie view, a time text
 * and a task label. Start, pause/resume and reset enqueue or cancel that worker, and they store
 * elapsed milliseconds and a started flag through TimerPauseHelper so a later opening can restore
 * a paused run. A reminder count of minutes can be raised or lowered; when the remaining whole
 * minutes match it, a banner slides in and text-to-speech announces it. Time's up arrives either
 * from the worker or from the shared ALL_TASK_TIMES_UP flag, and both switch the controls to a
 * Reset-only state.
 */
package com.jalrolix.timer.Activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.hasKeyWithValueOfType
import androidx.work.workDataOf

import com.jalrolix.timer.R
import com.jalrolix.timer.Helper.Analytics
import com.jalrolix.timer.Helper.Foreground
import com.jalrolix.timer.Helper.ShredPref
import com.jalrolix.timer.Helper.TimerPauseHelper
import com.jalrolix.timer.Modle.MyTimerModle
import com.jalrolix.timer.customview.PercentView
import com.jalrolix.timer.customview.PieDataa
import com.jalrolix.timer.utils.ALL_TASK_TIMES_UP
import com.jalrolix.timer.utils.dismissTimesUpNotification
import com.jalrolix.timer.utils.getSoundEnabled
import com.jalrolix.timer.utils.i
import com.jalrolix.timer.utils.e
import com.jalrolix.timer.utils.millisToHoursMinsSecondsStr
import com.jalrolix.timer.utils.storeSoundEnabled
import com.jalrolix.timer.workmanager.MultiTaskWorker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_multitimer.*

import java.util.Locale

class MultitimerActivity : AppCompatActivity() {
    /**
     * Stores the elapsed progress and the started flag outside this screen; it is lazy because it
     * needs the activity as its context.
     */
    val timerPauseHelper by lazy { TimerPauseHelper(this) }
    /**
     * Read in onCreate to choose the theme and read again in onResume to detect a change made on
     * another screen.
     */
    lateinit var themePreferences:SharedPreferences
    /**
     * Set in onCreateOptionsMenu and null until then, hence the safe calls; it is hidden while the
     * timer runs and shown when it stops.
     */
    var mytimer: MenuItem? = null
    /**
     * Reads settingPreferences, which is only assigned in init(), so first access must come after
     * init() or the lateinit read throws.
     */
    private val isPremium by lazy {
        settingPreferences.getBoolean(ShredPref.General.IS_PREMIUM_USER.toString(), false)
    }
    //MultiTimer
    lateinit var settingPreferences: SharedPreferences
    /**
     * Placeholder replaced in onCreate by the model from the intent, before anything reads it.
     */
    var timerModel = MyTimerModle()
    /**
     * Elapsed milliseconds since the start of the first task, taken from worker progress or from
     * the stored pause value; stopTaskTimer saves it.
     */
    var progressTimer: Long = 0L
    /**
     * Minutes before the end at which the reminder fires; the plus and minus buttons keep it
     * between 0 and the remaining whole minutes.
     */
    var reminderInMin: Long = 0L
    /**
     * Derived as (total minus progress) / 1000 with integer division, e.g. 90,500 ms gives 90; it
     * stays 0 until progress or a paused state is loaded.
     */
    var remainingTimeInSeconds: Long = 0L
    /**
     * Built anew on each use, as WorkManager runs a request id once: a resume after a pause needs a
     * new request. It reads timerModel, so it must not be touched before onCreate replaces it from
     * the intent; the log at the end of init() is the first access.
     */
    val taskWorker: OneTimeWorkRequest get() = run {
        val gson = Gson()
        val timerModelStr = gson.toJson(timerModel)
        OneTimeWorkRequest.Builder(MultiTaskWorker::class.java)
            .addTag(MultiTaskWorker.WORKER_TAG)
            .setInputData(workDataOf(MultiTaskWorker.TIMER_MODEL to timerModelStr)).build()
    }
    lateinit var textToSpeech: TextToSpeech
    /**
     * Mirrors the stored sound setting and is flipped by the volume button, which also writes it
     * back.
     */
    var isvolume = true
    internal val analytics by lazy { Analytics(this) }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The theme must be applied before setContentView so the layout inflates with dark
        // colours; the value is kept for onResume's comparison.
        themePreferences=getSharedPreferences(ShredPref.APPTHEME.APPTHEME.toString(), MODE_PRIVATE)
        isdarkTheme=themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)
        if (isdarkTheme){
            setTheme(R.style.AppThemeDark)
            AppCompatDelegate.setDefaultNightMode( AppCompatDelegate.MODE_NIGHT_YES)
        }
        setContentView(R.layout.activity_multitimer)
        // Cleared here, then init() sets it again from the "istimsup" extra.
        ALL_TASK_TIMES_UP = false

        timerModel = Gson().fromJson(
            intent.getStringExtra("objectTimerModel"),
            object : TypeToken<MyTimerModle>() {}.type
        )

        // The pie view needs the model before any progress update, and a seek on it shows the
        // touched task's name.
        percentView.myTimerModel = timerModel
        percentView.seekCallback = object :PercentView.SeekCallback{
            override  fun onSeekChanged(task: PieDataa) {
                i("on seek changed")
                updateTaskName(task)
            }
        }

        // init() must run before checkWorkerState, since it assigns settingPreferences and
        // registers the progress observer.
        init()

        checkWorkerState()

    }
   var isdarkTheme: Boolean= false
    private fun init() {
        settingPreferences = getSharedPreferences(ShredPref.General.SETTING_STATUS.toString(), MODE_PRIVATE)


        // A missing extra or missing extras bundle both give false.
        ALL_TASK_TIMES_UP = intent.extras?.getBoolean("istimsup", false) ?: false

        reminderInMin = timerModel.reminder.toLong()

        updateRminderText()

        // An activated start button means a run is active or paused, so a press offers reset
        // instead of starting again.
        btn_start.setOnClickListener { view ->
            if (view.isActivated) {
                showResetDialog()
            } else {
                dismissTimesUpNotification(this)
                initStartControls()
                startTaskTimer()

                analytics.setevent("TimerStarted")

            }
        }

        // Activated means running: pressing pauses and stores progress; otherwise it enqueues a
        // fresh worker. The flag flips last in both cases.
        btn_pause.setOnClickListener { view ->
            if (view.isActivated) {
                analytics.setevent("TimerPaused")
                stopTaskTimer()
                btn_pause.text = "Resume"
            } else {
                analytics.setevent("TimerResumed")
                startTaskTimer()
                btn_pause.text = "Pause"
            }
            btn_pause.isActivated = !btn_pause.isActivated
        }

        isvolume = getSoundEnabled(this)
        ib_volume.setImageResource(if (getSoundEnabled(this)) R.drawable.ic_volume_up_black_24dp else R.drawable.ic_volume_off_black_24dp)

        ib_volume.setOnClickListener {

            if (isvolume) {
                isvolume = false;
                ib_volume.setImageResource(R.drawable.ic_volume_off_black_24dp)
                storeSoundEnabled(this, isvolume)
            } else {
                isvolume = true;
                ib_volume.setImageResource(R.drawable.ic_volume_up_black_24dp)
                storeSoundEnabled(this, isvolume)
            }

        }

        // Caps at the remaining whole minutes, e.g. 330 s remaining gives 5, so the reminder can
        // rise to 5; with nothing loaded the cap is 0.
        ib_add.setOnClickListener {
            if (reminderInMin < remainingTimeInSeconds / 60) {
                reminderInMin++
                updateRminderText()

            }
        }

        ib_substract.setOnClickListener {
            // Lowers by one but never below 0, then pulls the value down to the remaining whole
            // minutes if it is still above them.
            if (reminderInMin - 1 >= 0) {
                reminderInMin--
                if (remainingTimeInSeconds / 60 < reminderInMin) reminderInMin =
                    remainingTimeInSeconds / 60
                updateRminderText()
            }
        }

        i("worker id ${taskWorker.id}")
        // Watches every request with the worker tag and reads only the first WorkInfo in the list.
        WorkManager.getInstance(this).getWorkInfosByTagLiveData(MultiTaskWorker.WORKER_TAG)
            .observe(this, Observer { workInfoList ->
                if (workInfoList.isNotEmpty()) {
                    val workInfo = workInfoList.first()

                    val progress = workInfo.progress

                    i("progress $progress")

                    // Example: total 600,000 ms, progress 420,000 gives 180,000 ms left, 180 s, a
                    // whole minute, 3 min; with reminderInMin 3 the reminder shows. It fires only
                    // when an update lands exactly on a whole minute, and never at 0.
                    if (progress.hasKeyWithValueOfType<Long>(MultiTaskWorker.TIMER)) {
                        progressTimer = progress.getLong(MultiTaskWorker.TIMER, 0L)
                        val remainingTime = timerModel.totalDurationInMills - progressTimer

                        tv_time.text = millisToHoursMinsSecondsStr(remainingTime)
                        remainingTimeInSeconds = remainingTime / 1000
                        if (remainingTimeInSeconds != 0L && remainingTimeInSeconds % 60 == 0L) {
                            if (remainingTimeInSeconds / 60 == reminderInMin) {
                                i("remaining timer $remainingTime")
                                showReminder()
                                announceRemainingTime()
                            }
                        }

                        percentView.updateProgressTime(progressTimer)
                    }

                    // "times_up" is checked on every progress update, independent of the "timer"
                    // key. WorkManager clears a worker's progress once it succeeds, so the finished
                    // state of the run this screen started counts as time's up too.
                    if (progress.getBoolean(MultiTaskWorker.TIMES_UP, false) || (workInfo.state == WorkInfo.State.SUCCEEDED && percentView.isStarted)) {
                        i("times up")
                        timesUp()
                        showTimesUp()
                        timesUpSound()
                    }

                    // The worker's current task name is shown with its remaining-time string, or
                    // empty parentheses if that string is absent.
                    progress.getString(MultiTaskWorker.TASK_NAME)?.let {
                        tv_task_name.text = "$it (${progress.getString(MultiTaskWorker.TASK_REMAINING_TIME_STR) ?: ""})"
                    }

                }
            })

        // The engine initialises asynchronously; the US locale is set only when the status is not
        // ERROR.
        textToSpeech = TextToSpeech(applicationContext, TextToSpeech.OnInitListener { status ->
            if (status != TextToSpeech.ERROR) {
                textToSpeech.setLanguage(Locale.US)
            }
        })

        if (intent.getBooleanExtra("reset_progress", false)) {
            i("reset progreess")

            Handler().postDelayed({
                percentView.updateProgressTime(0L)
            }, 200)
        }

    }

    /**
     * Tasks of an hour (3,600,000 ms) or longer show hours and minutes, shorter ones show minutes,
     * e.g. 5,400,000 ms uses the hours form.
     */
    internal fun updateTaskName(task: PieDataa){
        i("updating task name ${task.name}")
        val duration = if(task.value >= 60*60*1000) task.durationInHoursAndMinutes else task.minutes
        tv_task_name.text = "${task.name} (${duration})"
    }

    /**
     * Puts the controls in the Reset-only state and clears the stored progress and started flag,
     * so a later opening does not restore a finished run.
     */
    private fun timesUp() {
        tv_time.text = "Time's Up!"
        tv_time.visibility = View.VISIBLE
        percentView.isStarted = false
        btn_start.isActivated = true
        btn_start.text = "Reset"
        btn_pause.isActivated = false
        btn_pause.visibility = View.GONE
        tv_task_name.visibility = View.GONE
        timerPauseHelper.setMultiTimerProgress(0L)

        mytimer?.isVisible =true
        timerPauseHelper.setTimerStarted(false)
    }

    /**
     * Shows a non-cancelable dialog that only its OK text closes, sized to 75 percent of the
     * screen width, e.g. 1080 px gives 810.
     */
    private fun showTimesUp() {
        val builder = AlertDialog.Builder(this)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.time_up_alert, null)

        val buttonok = dialogView.findViewById<TextView>(R.id.tv_ok)

        builder.setCancelable(false)
        builder.setView(dialogView)

        val alertDialog = builder.create()
        alertDialog.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.show()

        buttonok.setOnClickListener {
            alertDialog.dismiss()
        }

        ////// code for width///////////////

        val wm = getSystemService(Activity.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val screenSize = Point()
        display.getSize(screenSize)
        val width = screenSize.x
        val height = screenSize.y

        val window: Window? = alertDialog.window
        // setLayout is applied after show(), since the dialog window's layout is set up when it is
        // shown.
        window?.setLayout(width * 75 / 100, WindowManager.LayoutParams.WRAP_CONTENT)

    }


    private fun timesUpSound() {
        // Speaks only when sound is enabled and the app is in the foreground; QUEUE_FLUSH drops
        // any pending speech.
        if (getSoundEnabled(this)) {
            if (Foreground.get().isForeground) {
                textToSpeech.speak("Times up", TextToSpeech.QUEUE_FLUSH, null)
            }
        }
    }

    /**
     * A running worker gets the running controls; otherwise the stored pause is restored unless
     * time is up, which onResume handles. Exceptions are only logged.
     */
    private fun checkWorkerState() {
        try {
            if (isTaskWorkerRunning()) {
                initStartControls()
            } else if (!ALL_TASK_TIMES_UP) {
                loadPausedState()
            }

        }catch (e:Exception){
            e(e)
        }
    }

    private fun loadPausedState() {
        // Draws the stored progress at once; the task label and the remaining time follow below.
        percentView.updateProgressTime(timerPauseHelper.getMultiTimerProgress())

        // After 300 ms, finds the task holding the progress: with tasks of 60,000 and 120,000 ms
        // and progress 90,000, the first fails (90,000 ≥ 60,000) and the second matches. Progress
        // equal to the total matches none and leaves the label as it was.
        Handler().postDelayed({
            val progressTimer = timerPauseHelper.getMultiTimerProgress()
            var totalDuration = 0L
            for (task in timerModel.tasks) {
                if (progressTimer >= totalDuration && progressTimer < (totalDuration + task.value)) {
                    updateTaskName(task)
                    break
                }
                totalDuration += task.value
            }
        }, 300)

        progressTimer = timerPauseHelper.getMultiTimerProgress()


        updateRemainingTime()

        // Only a run marked started gets the paused look of Reset plus Resume; otherwise the Start
        // controls stay.
        if (timerPauseHelper.getTimerStarted()) {

            btn_start.isActivated = true
            btn_start.text = "Reset"

            btn_pause.isActivated = false
            btn_pause.visibility = View.VISIBLE
            btn_pause.text = "Resume"
        }
    }

    /**
     * Recomputes the time text and remainingTimeInSeconds from progressTimer, with the same
     * truncation as the observer.
     */
    private fun updateRemainingTime() {
        val remainingTime = timerModel.totalDurationInMills - progressTimer
        tv_time.text = millisToHoursMinsSecondsStr(remainingTime)
        remainingTimeInSeconds = remainingTime / 1000
    }

    /**
     * Sets the running look: Reset, an active Pause, visible time and task text. It also marks the
     * run started in storage, which loadPausedState reads later.
     */
    private fun initStartControls() {
        btn_start.isActivated = true
        btn_start.text = "Reset"

        btn_pause.isActivated = true
        btn_pause.visibility = View.VISIBLE
        btn_pause.text = "Pause"
        tv_time.text = ""
        tv_time.visibility = View.VISIBLE
        tv_task_name.visibility = View.VISIBLE
        percentView.isStarted = true
        timerPauseHelper.setTimerStarted(true)
    }

    /**
     * Both choices stop the worker and clear the stored progress. stopTaskTimer saves the current
     * progress, so the zeroing must come after it. Choice 0 resets in place; choice 1 opens
     * TimerActivity and finishes this screen.
     */
    private fun showResetDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)

        val arrayAdapter: ArrayAdapter<String> =
            ArrayAdapter(this, android.R.layout.select_dialog_item)
        arrayAdapter.add("Reset current timer")
        arrayAdapter.add("Reset to default clock")


        builder.setAdapter(arrayAdapter) { dialog, which ->
            stopTaskTimer()
            timerPauseHelper.setMultiTimerProgress(0L)
            timerPauseHelper.setTimerStarted(false)
            analytics.setevent("TimerStopped")

            if (which == 0) {

                btn_pause.isActivated = false
                btn_pause.text = "Pause"
                btn_pause.visibility = View.GONE

                btn_start.isActivated = false
                btn_start.text = "Start"

                Handler().postDelayed({
                    percentView.updateProgressTime(0L)
                    // Expects at least one task, since first() throws NoSuchElementException on an
                    // empty list.
                    updateTaskName(timerModel.tasks.first())
                    tv_time.text = ""

                }, 300)
            } else {
                val intent = Intent(this, TimerActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
        builder.show()
    }

    private fun updateRminderText() {
        tv_min.text = reminderInMin.toString()
        // Builds e.g. "2" with " mins to go", but "1" or "0" with " min to go".
        tv_minhint.text = " min" + pluralSuffix() + " to go"
    }

    private fun startTaskTimer() {
        // REPLACE under one unique name means a new start cancels any earlier request with that
        // name and runs a fresh one built from the current model.
        WorkManager.getInstance(this)
            .enqueueUniqueWork("task_worker", ExistingWorkPolicy.REPLACE, taskWorker)

        percentView.isStarted = true
        tv_time.visibility = View.VISIBLE
        tv_task_name.visibility = View.VISIBLE

        mytimer?.isVisible =false
    }

    internal fun stopTaskTimer() {
        // Cancels by tag rather than by unique name, then saves progressTimer so Resume or a later
        // opening can restore it.
        WorkManager.getInstance(this).cancelAllWorkByTag(MultiTaskWorker.WORKER_TAG)
        timerPauseHelper.setMultiTimerProgress(progressTimer)
        percentView.isStarted = false

        mytimer?.isVisible = true
    }

    private fun announceRemainingTime() {
        // Follows the same sound and foreground checks as the time's-up speech.
        if (getSoundEnabled(this)) {
            if (Foreground.get().isForeground) {
                textToSpeech.speak(
                    "$reminderInMin minute${pluralSuffix()} remaining",
                    TextToSpeech.QUEUE_FLUSH,
                    null
                )
            }
        }
    }

    /**
     * Plural only above 1, so 0 and 1 both stay singular.
     */
    private fun pluralSuffix() = if (reminderInMin > 1) "s" else ""

    /**
     * The listener is attached right after startAnimation, but the end callback still runs later.
     * On end it restores alpha and hides the banner.
     */
    fun hideReminder() {
        val exitAnim = AnimationUtils.loadAnimation(this, R.anim.reminder_exit_animation)
        ll_reminder_alert.startAnimation(exitAnim)

        exitAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                ll_reminder_alert.alpha = 1f
                ll_reminder_alert.visibility = View.GONE
                ll_reminder_alert.clearAnimation()
            }

            override fun onAnimationStart(p0: Animation?) {

            }
        })
    }

    /**
     * The banner hides itself 3 seconds after showing.
     */
    fun showReminder() {
        tv_reminder_text.text = "$reminderInMin minute${pluralSuffix()} remaining"

        val enterAnim = AnimationUtils.loadAnimation(this, R.anim.reminder_enter_animtion)

        ll_reminder_alert.visibility = View.VISIBLE
        ll_reminder_alert.startAnimation(enterAnim)

        Handler().postDelayed({
            hideReminder()
        }, 3000)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.mytimermenu, menu)
        mytimer = menu?.findItem(R.id.timer)
        // The menu item is forced visible only when no worker is running; otherwise it keeps the
        // menu resource's visibility.
        if (!isTaskWorkerRunning()) {
            mytimer?.isVisible = true
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.timer -> {
                val intent = Intent(this, MyTimerActivity::class.java)
                startActivity(intent)
                true
            }
            R.id.setting -> {
                val intent = Intent(this, SettingActivity::class.java)
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        // Clock direction is re-read on every resume, so a change made in settings applies on
        // return.
        percentView.isClockWise =
            settingPreferences.getBoolean(ShredPref.General.ClockDirection.toString(), false)
        // A theme changed elsewhere makes the activity recreate so the new theme is applied in
        // onCreate.
        if(isdarkTheme!=themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(),false)){
           recreate()
        }

            // The flag is consumed once, showing the finished state; otherwise stored progress is
            // redrawn after 200 ms.
            if (ALL_TASK_TIMES_UP) {
                ALL_TASK_TIMES_UP = false
                setTimesUp()
            } else {
                Handler().postDelayed({
                    percentView.updateProgressTime(timerPauseHelper.getMultiTimerProgress())
                }, 200)
            }


        super.onResume()
    }

    override fun onDestroy() {
        // Unbinds the speech engine made in init(), so no screen leaves it behind.
        textToSpeech.shutdown()
        super.onDestroy()
    }

    /**
     * Shows the finished state and then draws the full total duration as progress.
     */
    private fun setTimesUp() {
        timesUp()
        Handler().postDelayed({
            percentView.updateProgressTime(timerModel.totalDurationInMills)
        }, 200)
    }

    /**
     * Blocks on the future's get(). An empty list throws at index 0, which is caught and gives
     * false, and only RUNNING counts, not ENQUEUED.
     */
    private fun isTaskWorkerRunning(): Boolean {
        return try {
            WorkManager.getInstance(this).getWorkInfosByTag(MultiTaskWorker.WORKER_TAG).get()[0].state ==
                    WorkInfo.State.RUNNING
        } catch (e: Exception) {
            e(e)
            false
        }
    }


    /**
     * Same lookup as isTaskWorkerRunning but tests for SUCCEEDED, with the same empty-list
     * fallback to false.
     */
    private fun isTaskWorkerCompleted(): Boolean {
        return try {
            WorkManager.getInstance(this).getWorkInfosByTag(MultiTaskWorker.WORKER_TAG).get()[0].state ==
                    WorkInfo.State.SUCCEEDED
        } catch (e: Exception) {
            e(e)
            false
        }
    }
}
