package com.jalrolix.timer.Application;

import android.app.Application;

import androidx.room.Room;

import com.jalrolix.timer.DBHelper.AppDatabase;
import com.jalrolix.timer.Helper.Foreground;

/**
 * The app's Application: the one place the Room database is built, on first use, and where the
 * foreground tracking starts.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate, before any activity starts; it is null until then.
     */
    public static MyApplication INSTANCE;
    private AppDatabase db;

    public static MyApplication get() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        Foreground.init(this);
    }

    /**
     * Synchronized, because callers use it from both the main thread and worker threads. Without
     * it two databases could be built at once.
     */
    public synchronized AppDatabase getDB() {
        if (db == null) {
            db = Room.databaseBuilder(this, AppDatabase.class, "timer_database").build();
        }
        return db;
    }
}
