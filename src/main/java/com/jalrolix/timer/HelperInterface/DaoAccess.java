/*
 * Declares the Room operations on the MyTimerModle table: batch and single inserts, delete and
 * update by entity, reads of all rows or one by name, and an observable list ordered by descending
 * timerid.
 */
package com.jalrolix.timer.HelperInterface;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.jalrolix.timer.Modle.MyTimerModle;

import java.util.List;

@Dao
public interface DaoAccess {

    @Insert
    void insertAll(List<MyTimerModle> timers);

    /**
     * On a clashing timerid the existing row is replaced, and the returned long is the id of the
     * row just inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long  insert(MyTimerModle timer);

    @Delete
    void delete(MyTimerModle timer);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(MyTimerModle timer);

    @Query("SELECT * FROM MyTimerModle")
    List<MyTimerModle> getAll();

    @Query("SELECT * FROM MyTimerModle WHERE timername LIKE :timername LIMIT 1")
    MyTimerModle findByName(String timername);

    @Query("SELECT * FROM MyTimerModle ORDER by timerid DESC")
    LiveData<List<MyTimerModle>> fetchAllTimer();


}
