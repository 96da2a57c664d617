package com.jalrolix.timer.DBHelper

import com.jalrolix.timer.customview.PieDataa
import com.google.gson.Gson

class DataConverter {

    fun fromTasksListToString(value: ArrayList<PieDataa>?): String? {
        return Gson().toJson(value)
    }

    /**
     * Gson parses a JSON array into Array<PieDataa>, which is then copied into a mutable ArrayList
     * so callers can add or remove tasks. A NULL column, an empty text or "null" gives no tasks.
     */
    fun fromStringToTasksList(value: String?): ArrayList<PieDataa> {
        return ArrayList(
            Gson().fromJson(
                value,
                Array<PieDataa>::class.java
            )?.toList() ?: emptyList()
        )
    }
}
