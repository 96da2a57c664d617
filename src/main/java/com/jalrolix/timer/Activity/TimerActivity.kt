/*
 * Runs the single-countdown screen and keeps the dial, the progress ring and TimerService in step.
 * Drag and countdown values reach showTime through the CircleTimerListener callbacks, which redraw
 * the text and the ring. The start and pause buttons act through the dial, whose start, pause and
 * stop callbacks start or stop TimerService and write or clear the TimerPauseHelper record.
 * TimerService's per-second broadcasts go back into the dial through setCurrentTime, which, while
 * the dial is started, reports them as timing values, so the service drives the display.
 * Direction, colour, preset and reminder come from the settings preferences and any chosen timer,
 * and are reread whenever the screen is idle.
 */
package com.jalrolix.timer.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.jalrolix.timer.Helper.CircleTimerView
import com.jalrolix.timer.Helper.ShredPref
import com.jalrolix.timer.Helper.TimerPauseHelper
import com.jalrolix.timer.Modle.MyTimerModle
import com.jalrolix.timer.R
import com.jalrolix.timer.Services.TimerService
import com.jalrolix.timer.utils.dismissTimesUpNotification
import com.jalrolix.timer.utils.millisToHoursMinsSecondsStr
import kotlinx.android.synthetic.main.activity_timer.*

/**
 * The default clock: one countdown of up to 60 minutes set on the dial, counted down by
 * TimerService. The dial pair is the CircleTimerView with the ProgressButton inside it, sized as
 * Dummy lays them out.
 */
class TimerActivity : AppCompatActivity(), CircleTimerView.CircleTimerListener {
    // Created lazily on first use, which is in onCreate, after the activity's Context is usable.
    val timerPauseHelper by lazy { TimerPauseHelper(this) }
    lateinit var settingPreferences: SharedPreferences
    lateinit var themePreferences: SharedPreferences
    var isdarkTheme = false
    var mytimer: MenuItem? = null
    var clockWise = false
    var clockColor = 0
    // Seconds preset by a chosen timer without tasks. It stays 0 when none has been chosen, and
    // onTimerStop returns the dial to it.
    var presetSeconds = 0
    // Dial value when the countdown first started. Both a fresh start and a resume from pause keep
    // it, so the start line stays where the countdown began.
    var startSeconds = 0
    // With the default 0 the reminder never shows, because a tick of 0 seconds takes the time's-up
    // branch first.
    var reminderInMin = 0
    // Set true by initStartControls; set false by pause, reset and time's up.
    var isRunning = false

    /**
     * TimerService's seconds left; a tick that comes while the screen shows no running timer means
     * the service was already running when it opened.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val seconds = intent.getIntExtra(TimerService.EXTRA_SECONDS, 0)
            // A first tick that arrives while isRunning is false sets up the running controls and
            // marks the dial started without calling onTimerStart again.
            if (!isRunning) initStartControls()
            // Because the dial is started by now, this also calls onTimerTimingValueChanged and so
            // redraws through showTime.
            ctv.setCurrentTime(seconds)
            // timesUp comes after setCurrentTime so that "Time's Up!" overwrites the 0 that
            // showTime just wrote.
            if (seconds == 0) {
                timesUp()
            } else if (seconds % 60 == 0 && seconds / 60 == reminderInMin) {
                showReminder()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themePreferences = getSharedPreferences(ShredPref.APPTHEME.APPTHEME.toString(), MODE_PRIVATE)
        isdarkTheme = themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)
        if (isdarkTheme) {
            setTheme(R.style.AppThemeDark)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
        // setTheme must come before setContentView to take effect on the inflated views.
        setContentView(R.layout.activity_timer)
        settingPreferences = getSharedPreferences(ShredPref.General.SETTING_STATUS.toString(), MODE_PRIVATE)

        val width = resources.displayMetrics.widthPixels
        // On a 1080 px wide screen the dial is 648 px and the ring 486 px, both centred, so the
        // ring sits inside the dial.
        ctv.layoutParams = FrameLayout.LayoutParams(width * 60 / 100, width * 60 / 100, Gravity.CENTER)
        pin_progress_1.layoutParams = FrameLayout.LayoutParams(width * 45 / 100, width * 45 / 100, Gravity.CENTER)
        pin_progress_1.setInnerSize(width * 45 / 100)
        // 3600 matches the dial's full turn in seconds, so a progress value is a count of seconds.
        pin_progress_1.max = 3600
        ctv.setCircleTimerListener(this)

        readSettings()
        // The dial is not started yet, so this makes no callback; the explicit showTime below
        // draws the first frame after any paused state has replaced the time.
        ctv.setCurrentTime(presetSeconds)
        if (timerPauseHelper.istimerpause()) loadPausedState()
        showTime(ctv.currentTime)

        // An activated start button means Reset. Otherwise the countdown starts only when some
        // time has been set.
        btn_start.setOnClickListener { view ->
            if (view.isActivated) ctv.stopTimer() else if (ctv.currentTime > 0) ctv.startTimer()
        }
        // Resume goes through startTimer, so onTimerStart sees the stored pause record and takes
        // its resume branch.
        btn_pause.setOnClickListener { view ->
            if (view.isActivated) ctv.pauseTimer() else ctv.startTimer()
        }
        // Registered for the activity's whole life, not only while resumed, so ticks keep reaching
        // it when it is in the background.
        registerReceiver(receiver, IntentFilter(TimerService.ACTION_TICK))
    }

    private fun readSettings() {
        clockWise = settingPreferences.getBoolean(ShredPref.General.ClockDirection.toString(), false)
        // The setting is an int colour stored as a string. "0" selects the default progress colour
        // on the next line.
        clockColor = settingPreferences.getString(ShredPref.General.CLOCK_THEME.toString(), "0")!!.toInt()
        if (clockColor == 0) clockColor = ContextCompat.getColor(this, R.color.progress_default_progress_color)
        // A chosen timer's colour wins over the clock colour.
        presetChosenTimer()
    }

    /**
     * A chosen timer without tasks sets the name, the time and the colour; one with tasks belongs
     * to the multi-task timer.
     */
    private fun presetChosenTimer() {
        // With no chosen timer this returns at once and leaves presetSeconds, the title and the
        // colour as they were.
        val s = getSharedPreferences(ShredPref.MyTimer.MyTimer.toString(), MODE_PRIVATE)
            .getString(ShredPref.MyTimer.MY_TIMER_OBJ.toString(), null) ?: return
        val model = Gson().fromJson(s, MyTimerModle::class.java)
        if (model.tasks.isEmpty()) {
            title = model.timername
            // For example, 90000 ms gives 90 s. Values above 3600 are clamped by the dial.
            presetSeconds = (model.totalDurationInMills / 1000).toInt()
            reminderInMin = model.reminder
            // colorcode holds a decimal int colour, possibly negative for opaque colours, which
            // toInt parses back.
            model.colorcode?.let { clockColor = it.toInt() }
        }
    }

    private fun loadPausedState() {
        // The direction saved at pause overrides the setting, so the ring redraws the same way it
        // was drawn before the pause.
        clockWise = timerPauseHelper.gettimerdirection() == ShredPref.CLOCKDIRECTION.ISCLOCKWISE.toString()
        startSeconds = timerPauseHelper.getpauseprogress()
        ctv.setCurrentTime(timerPauseHelper.getpausetimer())
        drawStartLine()
        btn_start.isActivated = true
        btn_start.text = "Reset"
        // Leaving the pause button inactive makes its next click call startTimer, i.e. Resume.
        btn_pause.isActivated = false
        btn_pause.visibility = View.VISIBLE
        btn_pause.text = "Resume"
    }

    /**
     * Clockwise, the time left fills from twelve o'clock in the clock colour; anticlockwise, the
     * clock colour is the circle and the part gone is filled over it, as the timer list draws it.
     */
    private fun showTime(seconds: Int) {
        tv_time.text = millisToHoursMinsSecondsStr(seconds * 1000L)
        val circle = ContextCompat.getColor(this, if (isdarkTheme) R.color.colorline else R.color.progress_default_circle_color)
        pin_progress_1.setCircleColor(if (clockWise) circle else clockColor)
        pin_progress_1.setProgressColor(if (clockWise) clockColor else circle)
        // Clockwise, 600 s left gives progress 600. Anticlockwise, it gives 3600 - 600 = 3000, the
        // part gone.
        pin_progress_1.progress = if (clockWise) seconds else 3600 - seconds
    }

    private fun drawStartLine() {
        // The start line is mirrored the same way as the progress in showTime.
        pin_progress_1.setStartProgress(if (clockWise) startSeconds else 3600 - startSeconds)
        pin_progress_1.drawstartline(true)
    }

    private fun initStartControls() {
        isRunning = true
        // Marks the dial as running without a start callback, so its time changes are reported as
        // timing values from now on.
        ctv.setStarted(true)
        btn_start.isActivated = true
        btn_start.text = "Reset"
        btn_pause.isActivated = true
        btn_pause.visibility = View.VISIBLE
        btn_pause.text = "Pause"
        // mytimer is null until the options menu is inflated; onCreateOptionsMenu then applies
        // isRunning itself.
        mytimer?.isVisible = false
    }

    private fun timesUp() {
        isRunning = false
        tv_time.text = "Time's Up!"
        pin_progress_1.timerup(true)
        // Redraws the ring at once in its time's-up state.
        pin_progress_1.invalidate()
        btn_pause.visibility = View.GONE
        mytimer?.isVisible = true
    }

    private fun showReminder() {
        // reminderInMin 1 gives "1 minute remaining"; 5 gives "5 minutes remaining".
        tv_reminder_text.text = "$reminderInMin minute${if (reminderInMin > 1) "s" else ""} remaining"
        ll_reminder_alert.visibility = View.VISIBLE
        ll_reminder_alert.startAnimation(AnimationUtils.loadAnimation(this, R.anim.reminder_enter_animtion))
        // The banner hides itself 3000 ms after it appears.
        Handler(Looper.getMainLooper()).postDelayed({ ll_reminder_alert.visibility = View.GONE }, 3000)
    }

    // All three dial callbacks redraw the same way, whether the value comes from a drag, a
    // finished drag or the countdown.
    override fun onTimerSetValueChange(value: Int) {
        showTime(value)
    }

    override fun onTimerSetValueChanged(value: Int) {
        showTime(value)
    }

    override fun onTimerTimingValueChanged(value: Int) {
        showTime(value)
    }

    override fun onTimerStart(startValue: Int) {
        // On resume, the record is rewritten as not paused but keeps the first startSeconds, so
        // the start line stays put.
        if (timerPauseHelper.istimerpause()) {
            timerPauseHelper.setpausedata(false, startValue, directionName(), startSeconds, 0f)
        } else {
            startSeconds = startValue
            drawStartLine()
        }
        // The service counts down from startValue seconds and broadcasts the ticks handled by
        // receiver.
        startService(Intent(this, TimerService::class.java).putExtra(TimerService.EXTRA_SECONDS, startValue))
        initStartControls()
    }

    override fun onTimerPause(pauseValue: Int) {
        // The service is stopped before the pause is saved. For 15 minutes left, 900 s gives 900 /
        // 10 = 90 degrees, a quarter turn.
        stopService(Intent(this, TimerService::class.java))
        isRunning = false
        // The angle of the time left on the dial, 6 degrees a minute.
        timerPauseHelper.setpausedata(true, pauseValue, directionName(), startSeconds, pauseValue / 10f)
        btn_pause.isActivated = false
        btn_pause.text = "Resume"
        mytimer?.isVisible = true
    }

    override fun onTimerStop() {
        stopService(Intent(this, TimerService::class.java))
        isRunning = false
        // With the record cleared, the next start and the next onCreate treat the timer as fresh.
        timerPauseHelper.clearpausedata()
        dismissTimesUpNotification(this)
        pin_progress_1.timerup(false)
        pin_progress_1.drawstartline(false)
        btn_start.isActivated = false
        btn_start.text = "Start"
        btn_pause.visibility = View.GONE
        mytimer?.isVisible = true
        // Rereads the settings and any chosen timer so the dial returns to its preset. The dial is
        // no longer started, so setCurrentTime makes no callback and showTime runs explicitly.
        readSettings()
        ctv.setCurrentTime(presetSeconds)
        showTime(presetSeconds)
    }

    // These strings are what loadPausedState compares against to restore the direction.
    private fun directionName() =
        if (clockWise) ShredPref.CLOCKDIRECTION.ISCLOCKWISE.toString() else ShredPref.CLOCKDIRECTION.ISANTICLOCKWISE.toString()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.mytimermenu, menu)
        mytimer = menu.findItem(R.id.timer)
        // A tick may have set isRunning before the menu existed, so visibility is applied here
        // too.
        mytimer?.isVisible = !isRunning
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.timer -> {
                startActivity(Intent(this, MyTimerActivity::class.java))
                true
            }
            R.id.setting -> {
                startActivity(Intent(this, SettingActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // A theme switch made in SettingActivity needs recreate to re-inflate with the new theme.
        if (isdarkTheme != themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)) {
            recreate()
        } else if (!isRunning && !btn_start.isActivated) {
            readSettings()
            showTime(ctv.currentTime)
        }
    }

    override fun onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver)
        super.onDestroy()
    }
}
