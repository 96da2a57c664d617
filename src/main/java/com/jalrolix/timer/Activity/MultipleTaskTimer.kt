/*
 * Activity that only inflates the activity_multiple_task_timer layout in onCreate and registers
 * itself as both a chart value-selection listener and an AdapterView item-selection listener. The
 * countdown fields and the lateinit view references are declared here but are not assigned or read
 * by any of the methods shown.
 */
package com.jalrolix.timer.Activity

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jalrolix.timer.R
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class MultipleTaskTimer : AppCompatActivity(),OnChartValueSelectedListener,AdapterView.OnItemSelectedListener  {
    /**
     * These lateinit views must be assigned before their first read, because reading an unassigned
     * one throws UninitializedPropertyAccessException.
     */
    lateinit var edit_text_input: EditText
    lateinit var ivCurrentTaskColor: ImageView
    lateinit var text_view_countdown: TextView
    lateinit var tvCurrentTaskName: TextView
    lateinit var button_set: Button
    lateinit var button_start_pause: Button
    lateinit var button_reset: Button
    /**
     * This stays null until a timer object is assigned to it.
     */
    private var mCountDownTimer: CountDownTimer? = null

    private var mTimerRunning: Boolean = false

    private var mStartTimeInMillis: Long = 0
    private var mTimeLeftInMillis: Long = 0
    private var mEndTime: Long = 0
    var counter : Long = 0

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        TODO("Not yet implemented")
    }

    /**
     * This no-argument overload comes from OnChartValueSelectedListener, while the overload taking
     * an AdapterView comes from OnItemSelectedListener, so both can coexist.
     */
    override fun onNothingSelected() {
        TODO("Not yet implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multiple_task_timer)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }


    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        TODO("Not yet implemented")
    }


}
