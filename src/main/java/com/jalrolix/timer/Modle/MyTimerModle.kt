/*
 * Mutable timer record; PercentView sizes each task slice by its value over totalDurationInMills.
 */
package com.jalrolix.timer.Modle

import com.jalrolix.timer.customview.PieDataa

class MyTimerModle {
    var tasks: ArrayList<PieDataa> = arrayListOf()
    var timerid: Int = 0
    var totalDurationInMills: Long = 0
    var timername: String? = null
    var reminder: Int = 0
    var colorcode : String? = null
    var duration: Long = 0
}
