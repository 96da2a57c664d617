/*
 * Draws a timer's tasks as a pie starting at 12 o'clock, shades elapsed progress in white, and
 * lets the user pick a seek point by touch while the timer is not started. Setting myTimerModel or
 * progressPercentage, or changing isClockWise, triggers invalidate. onDraw then paints the filled
 * slices, the white wedge and the slice outlines, in that order. On release, a touch angle becomes
 * milliseconds, which are saved through TimerPauseHelper and reported to seekCallback with the
 * task they land in.
 */
package com.jalrolix.timer.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.jalrolix.timer.Helper.ShredPref
import com.jalrolix.timer.Helper.TimerPauseHelper
import com.jalrolix.timer.Modle.MyTimerModle
import com.jalrolix.timer.R
import com.jalrolix.timer.utils.i

import kotlin.math.atan2

class PercentView : View {
    /**
     * Half the view width, set in onSizeChanged; onTouchEvent uses it for both x and y.
     */
    var center = 0

    lateinit var rect: RectF

    var seekCallback: SeekCallback? = null

    var isStarted = false
    var progressPercentage: Float = 0f
        set(percentage) {
            field = percentage

            invalidate()
        }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    lateinit var paint: Paint

    private fun init() {
        paint = Paint()
        paint.color = ContextCompat.getColor(context, R.color.blue)
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 10f
        rect = RectF()
    }

    /**
     * Read once from shared preferences when the view is built (false if unset); later changes
     * must come through this setter.
     */
    var isClockWise: Boolean = context.getSharedPreferences(ShredPref.General.SETTING_STATUS.toString(), Context.MODE_PRIVATE)
        .getBoolean(ShredPref.General.ClockDirection.toString(), false)
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    public var myTimerModel = MyTimerModle()
        set(myTimerModel) {
            field = myTimerModel
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Square bounds taken from width alone; height is not used.
        rect.set(0f, 0f, width.toFloat(), width.toFloat())
        /**
         * when clock is clock-wise then size of arc is negative else positive
         */
        val sweepDirection = if (isClockWise) -1 else 1

        paint.style = Paint.Style.FILL
        var startAngle = -90f
        for (i in 0 until myTimerModel.tasks.size) {
            val task = myTimerModel.tasks[i]
            paint.color = task.color

            // Sweep is value/total of 360 degrees, e.g. 15 min of a 60 min timer gives 90 degrees,
            // negated when clockwise.
            val a = task.value * 360f
            val b = (myTimerModel.totalDurationInMills).toFloat()
            val value = a / b * (sweepDirection)
            canvas.drawArc(rect, startAngle, value, true, paint)
            startAngle += value;
        }

        // Zero progress skips the wedge; when drawn, it covers the filled slices beneath it.
        if (progressPercentage != 0f) {
            paint.color = ContextCompat.getColor(context, R.color.colorWhite)

            /**
             * progressPercentage is a fraction where 1 is 100% and 0.1 is 10%
             */
            val highlightedArea = 360 * progressPercentage * sweepDirection
            canvas.drawArc(rect, -90f, highlightedArea, true, paint)
        }
        // Outlines go last so slice borders stay visible over the white wedge.
        paint.style = Paint.Style.STROKE
        var outlineStartAngle = -90f
        for (i in 0 until myTimerModel.tasks.size) {
            val task = myTimerModel.tasks[i]
            paint.color = task.color

            val a = task.value * 360f
            val b = (myTimerModel.totalDurationInMills).toFloat()
            val sizeOfArc = (a / b * (sweepDirection))
            canvas.drawArc(rect, outlineStartAngle, sizeOfArc, false, paint)
            outlineStartAngle += sizeOfArc;
        }
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        center = w / 2
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false while running leaves the touch unconsumed, so no seeking happens.
        if (isStarted) {
            return false
        }
        // atan2 measures from the right-hand axis, and +90 moves zero to 12 o'clock: a touch
        // straight above center gives -90+90 = 0, straight left gives 180+90 = 270.
        val dquad = Math.toDegrees(
            atan2(
                (event?.y?.toDouble()?.minus(center))!!,
                event?.x!!.toDouble() - center
            )
        ) + 90
        val degrees = if (dquad < 0) dquad + 360 else dquad


        val dProgressPercentage = degrees.toFloat() / 360
        progressPercentage =
            if (isClockWise)
                // With y growing downward the angle grows clockwise on screen, while isClockWise
                // draws with negative sweeps, so 1 - fraction follows that drawing; e.g. 90
                // degrees gives 0.75.
                1 - dProgressPercentage
            else dProgressPercentage

        // Only release commits a seek: e.g. 0.25 of 60000 ms is 15000.
        if (event?.action == MotionEvent.ACTION_UP) {
            val progress = (progressPercentage * myTimerModel.totalDurationInMills).toLong()

            i("progress percentage $progress")
            timerPauseHelper.setMultiTimerProgress(progress)
            var bufferRemainingProgress = 0L
            // Walks cumulative slice bounds: with values 10000 and 20000, progress 15000 falls in
            // [10000, 30000) and reports the second task; progress past every slice reports
            // nothing.
            for (item in myTimerModel.tasks) {
                if (progress >= bufferRemainingProgress && progress < (bufferRemainingProgress + item.value)) {
                    seekCallback?.onSeekChanged(item)
                    return true
                }
                bufferRemainingProgress += item.value
            }
        }

        return true
    }

    val timerPauseHelper by lazy { TimerPauseHelper(context.applicationContext) }

    /**
     * Clamps only above: 90000 of a 60000 total gives 1.
     */
    fun updateProgressTime(progress: Long) {
        val p = progress / myTimerModel.totalDurationInMills.toFloat()
        progressPercentage = if (p > 1) 1F else p
    }

    interface SeekCallback {
        fun onSeekChanged(task: PieDataa)
    }
}
