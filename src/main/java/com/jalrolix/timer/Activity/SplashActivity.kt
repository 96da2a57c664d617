/*
 * Launch screen that picks the next activity from the saved timer state and then finishes itself.
 * It reads the timer JSON from one preferences file and the premium flag from another. When no
 * timer is saved, it opens TimerActivity. Otherwise it deserialises the timer with Gson and passes
 * it through checkIfMoreThan60Min. It opens MultitimerActivity with the re-serialised timer in the
 * extras only when the timer has tasks and the user is premium; in every other case it opens
 * TimerActivity.
 */
package com.jalrolix.timer.Activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jalrolix.timer.R
import com.jalrolix.timer.Helper.ShredPref
import com.jalrolix.timer.Modle.MyTimerModle
import com.jalrolix.timer.utils.checkIfMoreThan60Min
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.math.log2

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        checkScreen()
    }
    private fun checkScreen(){
        val sharedPreferences = getSharedPreferences(ShredPref.MyTimer.MyTimer.toString(), MODE_PRIVATE)
        val s = sharedPreferences.getString(ShredPref.MyTimer.MY_TIMER_OBJ.toString(), null)
        // A null string means nothing was ever saved under MY_TIMER_OBJ.
        if (s == null) {
            startActivity(Intent(this, TimerActivity::class.java))
        } else {
            val myTimerModle: MyTimerModle =
                Gson().fromJson(s, object : TypeToken<MyTimerModle>() {}.type)
            checkIfMoreThan60Min(myTimerModle)
            // isPremium is lazy, so the settings preference is read only when this check actually
            // evaluates it.
            if (!myTimerModle.tasks.isNullOrEmpty() && isPremium
            ) {
                val newIntent = intent
                // Keeps the extras the splash was launched with and adds the timer, with the task
                // that checkIfMoreThan60Min may have added.
                val bundle = newIntent.extras ?: Bundle()
                bundle.putString("objectTimerModel", Gson().toJson(myTimerModle))
                val intent = Intent(this, MultitimerActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            } else {
                val intent = Intent(this, TimerActivity::class.java)
                startActivity(intent)
            }
        }

        finish() // it's used to remove the  window from screen
        strangeCounter(17)

    }

    /**
     * Finds x, the largest power of two with 3(x-1)+1 <= t, then returns 3x minus how far t lies
     * past that start. For example, with t=17: (16/3)+1 is about 6.33, log2 gives about 2.66, the
     * floor is 2, so x=4 and the result is 12-(17-10)=5. With t=1, x=1 and the result is 3.
     */
    fun strangeCounter(t: Long): Long {

        val t2 = log2((t - 1).toDouble() / 3 + 1)
        val x = Math.pow(2.0, Math.floor(t2)).toLong()
        return 3 * x - (t - ((x - 1) * 3 + 1))
    }

    /**
     * This is a different preferences file from the one holding the timer object.
     */
    private val sharedPreferences by lazy { getSharedPreferences(ShredPref.General.SETTING_STATUS.toString(), MODE_PRIVATE) }

    /**
     * Is premium True/False
     */
    private val isPremium by lazy { sharedPreferences.getBoolean(ShredPref.General.IS_PREMIUM_USER.toString(), false) }
}
