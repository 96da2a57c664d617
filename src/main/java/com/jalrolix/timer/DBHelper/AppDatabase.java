package com.jalrolix.timer.DBHelper;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.jalrolix.timer.HelperInterface.DaoAccess;
import com.jalrolix.timer.Modle.MyTimerModle;

/**
 * The app's Room database; Room.databaseBuilder finds its checked-in AppDatabase_Impl.
 */
@Database(entities = {MyTimerModle.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // This is the only DAO, and it covers the MyTimerModle table. The method has the same name as
    // its type.
    public abstract DaoAccess DaoAccess();
}
