/*
 * One pie slice; its color and millisecond value drive PercentView's arcs and seeking. Parceling
 * writes only a marker int, and reading a nonzero marker returns a new PieDataa with default
 * fields.
 */
package com.jalrolix.timer.customview

import android.os.Parcel
import android.os.Parcelable

class PieDataa() : Parcelable {
    var percentage = 0
    var color = 0
    var angle: Long = 0
    var value: Long = 0//in mills
    var name: String = ""
    var duration:Long = 0
    var hour:String = ""
    var minutes:String = ""
    var durationInHoursAndMinutes:String = ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PieDataa?> {
        override fun createFromParcel(parcel: Parcel): PieDataa? {
            return if(parcel.readInt() != 0) PieDataa() else null
        }

        override fun newArray(size: Int): Array<PieDataa?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field Android looks up when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PieDataa?> = Creator()
    }


}
