/*
 * Lets the user create or edit a timer, either as one duration or as a list of tasks whose
 * durations add up to it, and saves it to the app database. onCreate applies the stored theme,
 * builds the task list, adapter and color swatches, wires the click handlers, and then, if an
 * intent extra carries a JSON timer, loads it into the screen for editing. The duration picker,
 * task dialog and reminder dialog all write their results into tvDuration and tvReminder as text,
 * and saving parses those texts back into minutes. The list field is shared by the adapter, the
 * dialogs and the save step. Saving turns each task's share of the total into pie angles and
 * percentages, then inserts or updates the timer on a background thread.
 */
package com.jalrolix.timer.Activity

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.jalrolix.timer.Adapter.MultipleTaskAdapter
import com.jalrolix.timer.Application.MyApplication
import com.jalrolix.timer.Helper.Analytics
import com.jalrolix.timer.Helper.ShredPref
import com.jalrolix.timer.Modle.MyTimerModle
import com.jalrolix.timer.R
import com.jalrolix.timer.customview.PieDataa
import com.jalrolix.timer.utils.i
import com.jalrolix.timer.utils.generateRandomColor
import com.jalrolix.timer.utils.getTimeInHoursAndMinutes
import com.jalrolix.timer.utils.millisToHoursMinsStr
import com.jalrolix.timer.utils.minutesToHourAndMinutes
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.shawnlin.numberpicker.NumberPicker
import kotlinx.android.synthetic.main.activity_add_timer.*

import java.util.Locale

/**
 * Whether a save inserts or updates depends on whether timerModel has been initialized, and only
 * preFillIfDataIsPassedFromIntent assigns it; updateFlag is set at the same moment.
 */
class AddTimerActivity : AppCompatActivity() {
    /**
     * Read in onCreate before the layout is inflated, then passed to the adapter and used to
     * recolor the task dialog and the add-task label.
     */
    var isdarkTheme: Boolean = false
    /**
     * Task rows shown by rvTasks. The adapter, both dialog callbacks and the save step all read
     * this field, so replacing it in preFillIfDataIsPassedFromIntent redirects all of them to the
     * loaded tasks.
     */
    lateinit var list: ArrayList<PieDataa>
    lateinit var adapter: MultipleTaskAdapter
    /**
     * Set only when a timer is passed in the intent; its initialized state is what switches
     * addSingleTimerTask from insert to update.
     */
    lateinit var timerModel: MyTimerModle
    var updateFlag: Boolean = false
    var analytics: Analytics? = null
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Evaluated once, on first access, and reads sharedPreferences, so that lateinit field must
     * already be assigned; initialization assigns it on its first line, before anything reads
     * isPremium.
     */
    private val isPremium by lazy {
        sharedPreferences.getBoolean(ShredPref.General.IS_PREMIUM_USER.toString(), false)
    }

    /**
     * Hour labels for the pickers. Picker value v shows hourLabels[v - 1], so value 1 is "0 hour"
     * and value 24 is "23 hours".
     */
    var hourLabels: Array<String> = arrayOf(
        "0 hour",
        "1 hour",
        "2 hours",
        "3 hours",
        "4 hours",
        "5 hours",
        "6 hours",
        "7 hours",
        "8 hours",
        "9 hours",
        "10 hours",
        "11 hours",
        "12 hours",
        "13 hours",
        "14 hours",
        "15 hours",
        "16 hours",
        "17 hours",
        "18 hours",
        "19 hours",
        "20 hours",
        "21 hours",
        "22 hours",
        "23 hours"
    )
    /**
     * Minute labels from 0 to 60. Picker value v shows minuteLabels[v - 1], so value 61 is
     * "60 mins", which the duration chooser rolls over into the next hour.
     */
    var minuteLabels: Array<String> = arrayOf(
        "0 min",
        "1 min",
        "2 mins",
        "3 mins",
        "4 mins",
        "5 mins",
        "6 mins",
        "7 mins",
        "8 mins",
        "9 mins",
        "10 mins",
        "11 mins",
        "12 mins",
        "13 mins",
        "14 mins",
        "15 mins",
        "16 mins",
        "17 mins",
        "18 mins",
        "19 mins",
        "20 mins",
        "21 mins",
        "22 mins",
        "23 mins",
        "24 mins",
        "25 mins",
        "26 mins",
        "27 mins",
        "28 mins",
        "29 mins",
        "30 mins",
        "31 mins",
        "32 mins",
        "33 mins",
        "34 mins",
        "35 mins",
        "36 mins",
        "37 mins",
        "38 mins",
        "39 mins",
        "40 mins",
        "41 mins",
        "42 mins",
        "43 mins",
        "44 mins",
        "45 mins",
        "46 mins",
        "47 mins",
        "48 mins",
        "49 mins",
        "50 mins",
        "51 mins",
        "52 mins",
        "53 mins",
        "54 mins",
        "55 mins",
        "56 mins",
        "57 mins",
        "58 mins",
        "59 mins",
        "60 mins"
    )

    /**
     * durationHour and durationMin hold 1-based picker values, not hours and minutes: 1 means "0
     * hour" or "0 min", and 16 means "15 mins". The time chooser writes them, and the task dialog
     * uses them as its starting picker positions and then resets both to 1.
     */
    var durationHour: Int = 1
    var durationMin: Int = 16

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so the inflated views pick up the dark style.
        val themeUtils = getSharedPreferences(ShredPref.APPTHEME.APPTHEME.toString(), Context.MODE_PRIVATE)
        isdarkTheme = themeUtils.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)
        if(isdarkTheme){
            setTheme(R.style.AppThemeDark)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
        setContentView(R.layout.activity_add_timer)
        // Order matters: initialization creates list, adapter and sharedPreferences, which
        // setClickListeners and preFillIfDataIsPassedFromIntent both rely on.
        initialization()
        setClickListeners()
        preFillIfDataIsPassedFromIntent()
    }

    private fun preFillIfDataIsPassedFromIntent() {
        // The extra is a JSON form of MyTimerModle; without it the screen stays in create mode.
        if (intent != null && intent.getStringExtra("timerModelObj") != null) {
            val timerModelDataStr = intent.getStringExtra("timerModelObj")!!
            val type = object : TypeToken<MyTimerModle>() {}.type
            timerModel = Gson().fromJson<MyTimerModle>(timerModelDataStr, type)
            updateFlag = true
            etTimerTitle.setText(timerModel.timername.toString())
            tvDuration.text = getTimeInHoursAndMinutes(timerModel.duration)
            // colorcode is stored as the decimal text of an ARGB int (see the save step), so toInt
            // parses it back, including negative values such as "-16777216" for opaque black.
            tv_colorprev.setBackgroundColor(timerModel.colorcode?.toInt()!!)
            // 0 and 1 take the singular "min", as in the label arrays.
            when {
                (timerModel.reminder != 0) && (timerModel.reminder != 1) -> tvReminder.text =
                    "${timerModel.reminder} mins to go"
                else -> tvReminder.text = "${timerModel.reminder} min to go"
            }
            // The loaded tasks replace the empty list from initialization; the callbacks below
            // read the field, so they act on these tasks.
            list = timerModel.tasks
            val mltTaskAdapterCallback = object : MultipleTaskAdapter.OnClickListener {
                override fun onClickOfRow(obj: PieDataa) {
                    // Every index whose element equals obj opens the edit dialog with that index,
                    // which the dialog's confirm handler uses to modify the item in place.
                    for ((i, value) in list.withIndex()) {
                        if (value == obj) {
                            openAlertDialogBox(obj, i, true)
                        }
                    }
                }

                override fun onClickOfDelete(obj: PieDataa) {
                    // Removes the first element equal to obj, then refreshes the rows and
                    // recomputes the total duration from the tasks that remain.
                    list.remove(obj)
                    adapter.notifyDataSetChanged()
                    updateUiComponents()
                    updateTimeDuration()
                }
            }
            // A new adapter bound to the loaded list replaces the one built in initialization.
            adapter = MultipleTaskAdapter(list, isdarkTheme, mltTaskAdapterCallback)
            val layoutManager =
                LinearLayoutManager(applicationContext)
            rvTasks.layoutManager = layoutManager
            rvTasks.adapter = adapter
            showHideRecyclerView()
            updateUiComponents()
        }
    }

    private fun initialization() {
        sharedPreferences = getSharedPreferences(ShredPref.General.SETTING_STATUS.toString(),Context.MODE_PRIVATE)
        // Premium users lose the last label, "60 mins", so their minute pickers end at "59 mins"
        // and the value-61 rollover in the time chooser can only happen for other users.
        if (isPremium)  minuteLabels = minuteLabels.copyOfRange(0, minuteLabels.size - 1)
        list = ArrayList<PieDataa>()
        analytics = Analytics(this)

        val mltTaskAdapterCallback = object : MultipleTaskAdapter.OnClickListener {
            override fun onClickOfRow(obj: PieDataa) {
                for ((i, value) in list.withIndex()) {
                    if (value == obj) {
                        openAlertDialogBox(obj, i, true)
                    }
                }
            }

            override fun onClickOfDelete(obj: PieDataa) {
                list.remove(obj)
                adapter.notifyDataSetChanged()
                updateUiComponents()
                updateTimeDuration()
            }
        }
        adapter = MultipleTaskAdapter(list, isdarkTheme, mltTaskAdapterCallback)
        val layoutManager = LinearLayoutManager(this)
        rvTasks.layoutManager = layoutManager
        rvTasks.adapter = adapter

        //color
        var selectedColor: Int = 0
        // The first entry of the timercolor array is the default preview color until a swatch is
        // tapped.
        val colors = resources.getIntArray(R.array.timercolor)
        tv_colorprev.setBackgroundColor(colors[0])
        selectedColor = colors[0]
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels

        // Each swatch is a square 10% of the screen width; on a 1080 px wide screen that is 108 px
        // per side.
        val tvWidth = 10 * width / 100
        val tvHeight: Int = tvWidth

        val params = LinearLayout.LayoutParams(
            tvWidth,
            tvHeight
        )
        // Margins are raw pixels, and the same params object is shared by every swatch.
        params.setMargins(10, 10, 10, 10)
        for (i in colors.indices) {
            val colorchooser = TextView(this)
            colorchooser.layoutParams = params
            // The tag holds the swatch's index into colors, which the click handler reads back to
            // find its color.
            colorchooser.tag = i
            colorchooser.setBackgroundColor(colors[i])
            findViewById<LinearLayout>(R.id.colorchooser).addView(colorchooser)
            colorchooser.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The preview's background is what the save step reads, so tapping a swatch is
                    // what decides the stored color.
                    tv_colorprev.setBackgroundColor(colors[v.tag as Int])
                    selectedColor = colors[v.tag as Int]
                    Log.d("posi", "" + selectedColor)

                }
            })
        }
        // Runs before any tasks exist, so the single-duration controls start visible.
        updateUiComponents()
        if(isPremium) supportActionBar?.setTitle(getString(R.string.pro_name))
    }

    private fun setClickListeners() {
        clDurationTime.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // The duration can be picked directly only while there are no tasks; otherwise it
                // is the sum of the task durations.
                if(list.size == 0) openTimeChooserAlertBox()
            }
        })

        clReminderLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Expects the text to have the hour count at token 0 and the minute count at token
                // 2; "1 hour 30 mins" splits into ["1", "hour", "30", "mins"], giving "1" and
                // "30".
                if (!tvDuration.text.toString().equals("0 hour 0 min")) {
                    val timeHourAndMin = tvDuration.text.toString().trim().split(" ")
                    openReminderChooserAlertBox(timeHourAndMin[0], timeHourAndMin[2])
                }
            }
        })

        tvAddTask.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                openAlertDialogBox()
                analytics?.setevent("CustomTimerNewMultiTask")
            }
        })

        btnSaveTimer.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                addSingleTimerTask()
            }
        })
    }

    private fun addSingleTimerTask() {
        // Validation order: title first, then duration, with one toast for the first failure.
        if (TextUtils.isEmpty(etTimerTitle.text.toString())) {
            Toast.makeText(this, "Enter title for timer", Toast.LENGTH_SHORT).show()
        } else {
            val durationStr = tvDuration.text
            // A duration still at the reset text from setTimeDurationTextView or
            // updateTimeDuration blocks saving.
            if (durationStr.trim() == "0 hour 0 min") {
                Toast.makeText(this, "Select duration for timer", Toast.LENGTH_SHORT)
                    .show()
            } else {
                // The body runs on the thread started below and reads the views' text when it
                // runs.
                val mRunnable =  Runnable {
                    // timerModel is assigned only when a timer came in the intent, so an
                    // uninitialized field means a new timer is inserted.
                    if (!this::timerModel.isInitialized) {
                        var model = MyTimerModle()
                        model.timername = etTimerTitle.text.toString()
                        // setBackgroundColor leaves a ColorDrawable as the background, so the cast
                        // recovers the preview color, which is stored as decimal text.
                        val bgColor = tv_colorprev.background as ColorDrawable
                        val color = bgColor.color
                        model.colorcode = "" + color
                        val timeHourAndMin = tvDuration.text.toString().trim().split(" ")
                        // Example: "2 hours 15 mins" yields 2 * 60 + 15 = 135 minutes.
                        model.duration = getTimeInMinutes(timeHourAndMin[0], timeHourAndMin[2])
                        // getTimeInMinutes returns Long, so the millisecond product is Long
                        // arithmetic; 135 minutes gives 8,100,000.
                        model.totalDurationInMills = getTimeInMinutes(timeHourAndMin[0], timeHourAndMin[2]) * 60000
                        val timeReminder = tvReminder.text.toString().trim().split(" ")
                        // Only the first token of the reminder text is kept, parsed as an Int; a
                        // token that is not a number throws NumberFormatException on this thread.
                        model.reminder = timeReminder[0].toInt()
                        // Task shares are computed only when tasks exist; a single-duration timer
                        // keeps the model's default tasks.
                        if(list.size > 0) {
                            var sumOfTaskDuration : Long = 0
                            for (i in 0 until list.size) {
                                sumOfTaskDuration += list.get(i).duration
                            }
                            var totalSumInDegree : Long = 0
                            list.forEach { pieDataa ->
                                //SetAngle for single task
                                val angle = (pieDataa.duration * 360)/sumOfTaskDuration
                                pieDataa.angle = angle
                                totalSumInDegree += angle
                            }

                            // Any rounding gap is added to or taken from the last task so the
                            // slices total exactly 360; in the example the last angle becomes 205
                            // + 2 = 207.
                            if(totalSumInDegree != 360L) {
                                if(totalSumInDegree > 360L) {
                                    list[list.size - 1].angle -= (totalSumInDegree - 360L)
                                }else if(totalSumInDegree < 360L) {
                                    list[list.size - 1].angle += (360L - totalSumInDegree)
                                }
                            }

                            var sumOfPercentage : Int = 0
                            list.forEach { pieDataa ->
                                //SetPercentage for single task
                                val percentage : Int = (pieDataa.angle.toInt() * 100)/360
                                pieDataa.percentage = percentage
                                sumOfPercentage += percentage
                            }
                            // As with angles, the last task absorbs the difference so percentages
                            // total 100; in the example it becomes 58.
                            if(sumOfPercentage != 100){
                                if(sumOfPercentage > 100) {
                                    list[list.size - 1].percentage -= (sumOfPercentage - 100)
                                }else if(sumOfPercentage < 100) {
                                    list[list.size - 1].percentage += (100 - sumOfPercentage)
                                }
                            }

                            model.tasks = list
                        }
                        println("check")

                        // Inserts through the app-wide database from MyApplication, on this
                        // background thread.
                        var db = MyApplication.get().getDB()
                        db.DaoAccess().insert(model)
                        analytics?.setevent("CustomTimerAdded")
                    } else {
                        // Edit path: the same fields are recomputed from the views and written
                        // onto the loaded model.
                        timerModel.timername = etTimerTitle.text.toString()
                        val bgColor = tv_colorprev.background as ColorDrawable
                        val color = bgColor.color
                        timerModel.colorcode = "" + color

                        val timeHourAndMin = tvDuration.text.toString().trim().split(" ")
                        timerModel.duration = getTimeInMinutes(timeHourAndMin[0], timeHourAndMin[2])
                        timerModel.totalDurationInMills = getTimeInMinutes(timeHourAndMin[0], timeHourAndMin[2]) * 60000

                        val timeReminder = tvReminder.text.toString().trim().split(" ")
                        timerModel.reminder = timeReminder[0].toInt()
                        // Same angle and percentage math as the insert path.
                        if(list.size > 0) {
                            var sumOfTaskDuration : Long = 0
                            for (i in 0 until list.size) {
                                sumOfTaskDuration += list.get(i).duration
                            }
                            var totalSumInDegree : Long = 0
                            list.forEach { pieDataa ->
                                //SetAngle for single task
                                val angle = (pieDataa.duration * 360)/sumOfTaskDuration
                                pieDataa.angle = angle
                                totalSumInDegree += angle
                            }

                            if(totalSumInDegree != 360L) {
                                if(totalSumInDegree > 360L) {
                                    list[list.size - 1].angle -= (totalSumInDegree - 360L)
                                }else if(totalSumInDegree < 360L) {
                                    list[list.size - 1].angle += (360L - totalSumInDegree)
                                }
                            }

                            var sumOfPercentage : Int = 0
                            list.forEach { pieDataa ->
                                //SetPercentage for single task
                                val percentage : Int = (pieDataa.angle.toInt() * 100)/360
                                pieDataa.percentage = percentage
                                sumOfPercentage += percentage
                            }
                            if(sumOfPercentage != 100){
                                if(sumOfPercentage > 100) {
                                    list[list.size - 1].percentage -= (sumOfPercentage - 100)
                                }else if(sumOfPercentage < 100) {
                                    list[list.size - 1].percentage += (100 - sumOfPercentage)
                                }
                            }

                            timerModel.tasks = list
                        }else if(this::list.isInitialized){
                            timerModel.tasks = list
                        }
                        println("check")

                        var db = MyApplication.get().getDB()
                        db.DaoAccess().update(timerModel)
                        analytics?.setevent("CustomTimerUpdated")
                    }
                }
                // finish() is called right after the thread starts and does not wait for the
                // database write to complete.
                Thread(mRunnable).start()
                finish()
            }
        }
    }

    /**
     * Picks a single duration. The hour picker is shown only to premium users; for others the hour
     * stays at whatever durationHour already holds.
     */
    private fun openTimeChooserAlertBox() {
        val view = LayoutInflater.from(this).inflate(R.layout.alert_task_duration_box, null)
        val builder = AlertDialog.Builder(this).setView(view)
        val hourspiker: NumberPicker = view.findViewById(R.id.alertHourPicker)
        val minspiker: NumberPicker = view.findViewById(R.id.alertMinPicker)
        val closeImageView: ImageView = view.findViewById(R.id.closeAlertDialog)
        val confirmBtn: TextView = view.findViewById(R.id.btnSelectTimer)
        // These start at the labels for picker value 1, so pickers left untouched count as zero
        // and trip the zero check on confirm.
        var alertTaskDurationHourString = "0 hour"
        var alertTaskDurationMinString = "0 min"
        if(!isPremium) hourspiker.setVisibility(View.GONE)
        hourspiker.setMinValue(1)
        hourspiker.setMaxValue(hourLabels.size)
        hourspiker.setDisplayedValues(hourLabels)
        hourspiker.value = 1
        hourspiker.setScrollerEnabled(true)
        hourspiker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
                alertTaskDurationHourString = hourLabels[newVal - 1]
                // The field keeps the raw picker value, not the hour count; value 3 means "2
                // hours".
                durationHour = newVal
            }
        })

        minspiker.setMinValue(1)
        minspiker.setMaxValue(minuteLabels.size)
        minspiker.setDisplayedValues(minuteLabels)
        minspiker.value = 1
        minspiker.setScrollerEnabled(true)
        minspiker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
                alertTaskDurationMinString = minuteLabels[newVal - 1]
                durationMin = newVal
            }
        })

        // show() returns the dialog; with it not cancelable, only the close icon or a successful
        // confirm dismisses it.
        val messageBoxInstance = builder.show()
        messageBoxInstance.setCancelable(false)
        closeImageView.setOnClickListener {
            messageBoxInstance.dismiss()
        }

        confirmBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // The check compares label texts, so it holds only while both pickers still show
                // their zero labels.
                if(alertTaskDurationHourString == "0 hour" && alertTaskDurationMinString == "0 min") showToast("Please select more than 0 min")
                else {
                    // Minute value 61 means "60 mins", which is shown as the next hour with 0 min.
                    // For example, hour value 3 ("2 hours") becomes hourLabels[3] = "3 hours" and
                    // then "0 min".
                    if (durationMin == 61) setTimeDurationTextView(hourLabels[durationHour] + " " + minuteLabels[0])
                    else setTimeDurationTextView("$alertTaskDurationHourString $alertTaskDurationMinString")
                    messageBoxInstance.dismiss()
                }
            }
        })
    }

    /**
     * Builds one picker entry per whole minute of the current duration, so a reminder is always
     * shorter than the timer itself.
     */
    private fun openReminderChooserAlertBox(hourValue : String, minutesValue : String) {
        val view = LayoutInflater.from(this).inflate(R.layout.alert_reminder_duration_box, null)
        val builder = AlertDialog.Builder(this).setView(view)
        val minspiker: NumberPicker = view.findViewById(R.id.alertMinPicker)
        val closeImageView: ImageView = view.findViewById(R.id.closeAlertDialog)
        val confirmBtn: TextView = view.findViewById(R.id.btnSelectTimer)
        var alertTaskDurationMinString = "0 min to go"

        // Example: a duration of 0 hours and 5 mins gives 5 - 1 = 4, so the range 0..4 yields five
        // entries.
        val lastReminderMinute = getTimeInMinutes(hourValue, minutesValue) - 1
        val myList: MutableList<String> = arrayListOf()

        for(item in 0..lastReminderMinute) {
            i("item $item")
            // Inserting at index item in ascending order is the same as appending; each label
            // comes from item minutes converted to milliseconds.
            myList.add(item.toInt(), millisToHoursMinsStr(item * 60000).toString())
        }

        val displayedValues : Array<String> = myList.toTypedArray()
        val numberPickerMaxValuePosition: Int = displayedValues.size

        // Picker value v shows displayedValues[v - 1], so value 1 is the entry for 0 minutes.
        minspiker.setMinValue(1)
        minspiker.setMaxValue(numberPickerMaxValuePosition)
        minspiker.setDisplayedValues(displayedValues)
        minspiker.value = 1
        minspiker.setScrollerEnabled(true)
        minspiker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
                // Confirming without scrolling keeps the initial "0 min to go".
                alertTaskDurationMinString = "${displayedValues[newVal - 1]}"
            }
        })
        minspiker.setOnScrollListener(object : NumberPicker.OnScrollListener {
            override fun onScrollStateChange(view: NumberPicker, scrollState: Int) {
                when (scrollState) {
                    NumberPicker.OnScrollListener.SCROLL_STATE_IDLE -> Log.d("TAG", String.format(Locale.US, "newVal: %d", view.value))
                }
            }
        })

        val messageBoxInstance = builder.show()
        messageBoxInstance.setCancelable(false)
        closeImageView.setOnClickListener {
            messageBoxInstance.dismiss()
        }
        confirmBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                messageBoxInstance.dismiss()
                // The chosen label becomes the reminder text, which the save step parses by its
                // first token.
                tvReminder.text = alertTaskDurationMinString
            }
        })
    }

    private fun updateTimeDuration() {
        // Task durations are in minutes, so the sum is a total in minutes before formatting.
        if(list.size > 0){
            var durationSum : Long = 0
            for (pieDataa in list) {
                durationSum += pieDataa.duration
            }
            setTimeDurationTextView(getTimeInHoursAndMinutes(durationSum))
        }else {
            setTimeDurationTextView("0 hour 0 min")
        }
    }

    /**
     * Every duration change resets the reminder to "0 min to go", so an earlier reminder never
     * carries over to a new duration.
     */
    private fun setTimeDurationTextView(stringValue : String) {
        tvDuration.text = stringValue
        tvReminder.text = "0 min to go"
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg,
            Toast.LENGTH_SHORT).show()
    }

    //Util method to control almost whole UI
    private fun updateUiComponents(){
        // With tasks present, the color row, ll1 and the duration drop-down icon are hidden and
        // the task list shown, since the tasks then decide the duration.
        if(list.size > 0) {
            ll1.visibility = View.GONE
            colorchooser.visibility = View.GONE
            rvTasks.visibility = View.VISIBLE
            durationDropDownImageView.visibility = View.GONE
        }
        else {
            ll1.visibility = View.VISIBLE
            colorchooser.visibility = View.VISIBLE
            rvTasks.visibility = View.GONE
            durationDropDownImageView.visibility = View.VISIBLE
        }
        // tvAddTask is only made visible here, never hidden, so adding tasks depends on the
        // premium flag.
        if(isPremium) tvAddTask.setVisibility(View.VISIBLE)
        if(isdarkTheme) tvAddTask.setTextColor(ContextCompat.getColor(this,R.color.clock_white))

    }

    /**
     * Adds a task when called with no arguments; with a task and its index it prefills the fields
     * and edits that list item in place.
     */
    private fun openAlertDialogBox(pieDataObject : PieDataa? = null, editListIndexNumber: Int = -1,  isUpdate : Boolean = false) {
        val view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_add_timer, null)
        val builder = AlertDialog.Builder(this).setView(view)
        val hourspiker: NumberPicker = view.findViewById(R.id.alertHourPicker)
        val minspiker: NumberPicker = view.findViewById(R.id.alertMinPicker)
        val colorChooserTv: TextView = view.findViewById(R.id.tvTaskColor)
        val closeImageView: ImageView = view.findViewById(R.id.closeAlertDialog)
        val confirmBtn: TextView = view.findViewById(R.id.btnAddTaskAlertDialog)
        val addTaskTitle : TextInputEditText = view.findViewById(R.id.etTaskTitle)
        val addTaskLabelTv : TextView = view.findViewById(R.id.tvAddTaskLabel)
        val selectColorLabelTv : TextView = view.findViewById(R.id.tv_colorpicker)

        if(isdarkTheme) {
            val dlgAlertColor = ContextCompat.getColor(this,R.color.colorWhite)
            hourspiker.selectedTextColor = dlgAlertColor
            hourspiker.dividerColor = dlgAlertColor

            minspiker.selectedTextColor = dlgAlertColor
            minspiker.dividerColor = dlgAlertColor
            addTaskLabelTv.setTextColor(dlgAlertColor)
            selectColorLabelTv.setTextColor(dlgAlertColor)
            confirmBtn.setTextColor(dlgAlertColor)
        }
        var alertTaskDurationHourString = "0 hour"
        var alertTaskDurationMinString = "0 min"
        // Each open starts with a random color, and tapping the swatch rerolls it; prefill below
        // overrides it when editing.
        var generatedColor = generateRandomColor()
        colorChooserTv.setBackgroundColor(generatedColor)

        hourspiker.setMinValue(1)
        hourspiker.setMaxValue(hourLabels.size)
        hourspiker.setDisplayedValues(hourLabels)
        hourspiker.setScrollerEnabled(true)
        // Starts from the shared picker positions; because the end of this method resets them to
        // 1, later opens start at "0 hour 0 min" unless the time chooser has changed them.
        hourspiker.value = durationHour
        alertTaskDurationHourString = hourLabels[durationHour - 1]
        hourspiker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
                alertTaskDurationHourString = hourLabels[newVal - 1]
            }
        })
        hourspiker.setOnScrollListener(object : NumberPicker.OnScrollListener {
            override fun onScrollStateChange(view: NumberPicker, scrollState: Int) {
                when (scrollState) {
                    NumberPicker.OnScrollListener.SCROLL_STATE_IDLE -> Log.d("TAG", String.format(Locale.US, "newVal: %d", view.value))
                }
            }
        })

        minspiker.setMinValue(1)
        minspiker.setMaxValue(minuteLabels.size)
        minspiker.setDisplayedValues(minuteLabels)
        minspiker.setScrollerEnabled(true)
        minspiker.value = durationMin
        alertTaskDurationMinString = minuteLabels[durationMin - 1]
        minspiker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
                alertTaskDurationMinString = minuteLabels[newVal - 1]
            }
        })
        minspiker.setOnScrollListener(object : NumberPicker.OnScrollListener {
            override fun onScrollStateChange(view: NumberPicker, scrollState: Int) {
                when (scrollState) {
                    NumberPicker.OnScrollListener.SCROLL_STATE_IDLE -> Log.d("TAG", String.format(Locale.US, "newVal: %d", view.value))
                }
            }
        })


        val messageBoxInstance = builder.show()
        messageBoxInstance.setCancelable(false)

        messageBoxInstance.setOnDismissListener(object : DialogInterface.OnDismissListener{
            override fun onDismiss(p0: DialogInterface?) {
                // Runs on every dismissal, including the close icon, so edits made in place are
                // redrawn by this notify.
                adapter.notifyDataSetChanged()
                showHideRecyclerView()
            }
        })

        colorChooserTv.setOnClickListener{
            generatedColor = generateRandomColor()
            colorChooserTv.setBackgroundColor(generatedColor)
        }
        closeImageView.setOnClickListener {
            messageBoxInstance.dismiss()
        }

        if(isUpdate) confirmBtn.setText("Update")

        confirmBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // Uses the label strings, which prefill sets directly, so an edit confirmed
                // without touching the pickers keeps the task's old duration.
                val isAllFieldEntered : Boolean = checkIfAllFieldsAreEntered(alertTaskDurationHourString, alertTaskDurationMinString, addTaskTitle)

                if (isAllFieldEntered) {
                    // -1 is the default index, meaning no existing task is being edited, so a new
                    // one is appended.
                    if(editListIndexNumber == -1) {
                        analytics?.setevent("CustomTimerAddMultiTask")
                        val data = PieDataa()
                        data.name = addTaskTitle.text.toString().trim()
                        data.color = generatedColor
                        val timeInMin : Long = getTimeInMinutes(alertTaskDurationHourString, alertTaskDurationMinString)
                        data.minutes = alertTaskDurationMinString
                        data.hour = alertTaskDurationHourString
                        data.duration = timeInMin
                        data.durationInHoursAndMinutes = getTimeInHoursAndMinutes(timeInMin)
                        // value is the duration in milliseconds; 90 minutes gives 5,400,000.
                        data.value = timeInMin * 60000
                        list.add(data)
                        adapter.notifyDataSetChanged()
                        messageBoxInstance.dismiss()
                        updateUiComponents()
                        updateTimeDuration()
                    }else {
                        analytics?.setevent("CustomTimerUpdateMultiTask")
                        // The item is modified in place; the adapter is refreshed by the dismiss
                        // listener, not by an explicit notify here.
                        val updateData = list[editListIndexNumber]
                        updateData.name = addTaskTitle.text.toString().trim()
                        // value is zeroed first and then overwritten with the new millisecond
                        // duration a few lines down.
                        list[editListIndexNumber].value = 0
                        list[editListIndexNumber].color = generatedColor
                        list[editListIndexNumber].hour = alertTaskDurationHourString
                        list[editListIndexNumber].minutes = alertTaskDurationMinString
                        val timeInMin : Long = getTimeInMinutes(alertTaskDurationHourString, alertTaskDurationMinString)
                        list[editListIndexNumber].duration = timeInMin
                        list[editListIndexNumber].durationInHoursAndMinutes = getTimeInHoursAndMinutes(timeInMin)
                        list[editListIndexNumber].value = timeInMin *60000
                        messageBoxInstance.dismiss()
                        updateUiComponents()
                        updateTimeDuration()
                    }
                }
            }
        })
        //Prefill field data if passed in argument
        if(pieDataObject != null) {
            // Prefill runs after the listeners are attached and overwrites the random color and
            // both label strings with the task's own values.
            addTaskTitle.setText(pieDataObject.name.trim())
            colorChooserTv.setBackgroundColor(pieDataObject.color)
            generatedColor = pieDataObject.color
            alertTaskDurationHourString = pieDataObject.hour
            alertTaskDurationMinString = pieDataObject.minutes

            // A stored label like "2 hours" maps to picker value 3, because value v shows
            // hourLabels[v - 1].
            hourspiker.value = pieDataObject.hour.split(" ")[0].toInt() + 1
            minspiker.value = pieDataObject.minutes.split(" ")[0].toInt() + 1
        }
        // Both positions return to value 1 after the pickers have read them, so the next dialog
        // starts at zero.
        durationHour = 1
        durationMin = 1
    }

    private fun checkIfAllFieldsAreEntered(hour: String, min: String,
                                           addTaskTitle: TextInputEditText): Boolean {
        // Zero duration is checked before the title, so only one toast shows per confirm.
        if(hour == "0 hour" && min == "0 min") {
            showToast("Please select time more than 0 min")
            return false
        }
        if (!(addTaskTitle.text.toString().trim().length > 0)) {
            showToast("Please enter task name")
            return false
        }
        return true
    }

    /**
     * Takes the leading number of each label; "2 hours" and "15 mins" give 2 * 60 + 15 = 135, and
     * bare numbers such as "1" and "30" work too, giving 90.
     */
    private fun getTimeInMinutes(hourInString: String, minInString: String): Long {
        return (hourInString.split(" ")[0].toInt() * 60 + minInString.split(" ")[0].toInt()).toLong()
    }

    // Util method to display and hide recycler view
    private fun showHideRecyclerView(){
        // Only toggles the list's visibility; the other controls are handled by
        // updateUiComponents.
        if (list.size > 0)
            rvTasks.visibility = View.VISIBLE
        else
            rvTasks.visibility = View.GONE
    }

    private fun getTotalTimeOfTasksAdded() : String {
        // Sums the task durations in minutes, the same total updateTimeDuration builds, then
        // splits it into hours and minutes for a locally formatted label.
        var durationSum : Long = 0
        for (pieDataa in list) {
            durationSum += pieDataa.duration
        }
        val (hour: Long, min: Long) = minutesToHourAndMinutes(durationSum)
        var durationStr : String
        // 0 and 1 use the singular form, matching hourLabels and minuteLabels. For example, 61 min
        // gives "1 hour 1 min".
        if(hour == 0L || hour == 1L) durationStr = "$hour hour" else durationStr = "$hour hours"
        if(min == 0L || min == 1L) durationStr += " ${min} min" else durationStr += " ${min} mins"

        return durationStr
    }

}
