/*
 * Shows the saved timers from the Room database and routes each row action. The LiveData from
 * fetchAllTimer delivers the whole list on every change, and each delivery gets a fresh
 * TimerAdapter. Choosing a timer stores it as JSON in the MyTimer preferences, clears any paused
 * countdown and restarts the app from SplashActivity in a new task. Editing passes the same JSON
 * to AddTimerActivity. Deleting runs on a worker thread, after which the list arrives again
 * without that row.
 */
package com.jalrolix.timer.Activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.jalrolix.timer.Adapter.TimerAdapter
import com.jalrolix.timer.Application.MyApplication
import com.jalrolix.timer.Helper.ShredPref
import com.jalrolix.timer.Helper.TimerPauseHelper
import com.jalrolix.timer.Modle.MyTimerModle
import com.jalrolix.timer.R
import kotlinx.android.synthetic.main.activity_my_timer.*

/**
 * The saved timers, newest first, following every insert, update and delete. A row is chosen
 * (type 1), edited (type 2) or deleted (type 3).
 */
class MyTimerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before setContentView, or the layout inflates with the light
        // theme.
        val themePreferences = getSharedPreferences(ShredPref.APPTHEME.APPTHEME.toString(), MODE_PRIVATE)
        if (themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)) {
            setTheme(R.style.AppThemeDark)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
        setContentView(R.layout.activity_my_timer)
        rv_timers.layoutManager = LinearLayoutManager(this)
        btn_add_timer.setOnClickListener {
            startActivity(Intent(this, AddTimerActivity::class.java))
        }

        // With this activity as the owner, updates stop once it is destroyed.
        MyApplication.get().getDB().DaoAccess().fetchAllTimer().observe(this, Observer { timers ->
            val adapter = TimerAdapter(timers, this)
            adapter.SetOnTimerClickListener { _, _, type, timer -> onTimerClick(type, timer) }
            rv_timers.adapter = adapter
        })
    }

    private fun onTimerClick(type: Int, timer: MyTimerModle) {
        when (type) {
            1 -> {
                // apply writes to disk later but updates the in-memory preferences at once, so the
                // SplashActivity started below already reads the new timer.
                getSharedPreferences(ShredPref.MyTimer.MyTimer.toString(), MODE_PRIVATE).edit()
                    .putString(ShredPref.MyTimer.MY_TIMER_OBJ.toString(), Gson().toJson(timer)).apply()
                // The chosen timer starts from its beginning.
                TimerPauseHelper(this).clearpausedata()
                val intent = Intent(this, SplashActivity::class.java)
                intent.putExtra("reset_progress", true)
                // CLEAR_TASK finishes the activities already in the task, so the timer screens
                // start over and load the newly stored timer.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
            2 -> startActivity(Intent(this, AddTimerActivity::class.java).putExtra("timerModelObj", Gson().toJson(timer)))
            // Room refuses queries on the main thread by default, hence the plain thread.
            3 -> Thread { MyApplication.get().getDB().DaoAccess().delete(timer) }.start()
        }
    }
}
