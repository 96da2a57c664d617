/*
 * Checks that timers written through the DAO come back with their tasks, reminder and total
 * duration, that the live list follows each insert, update and delete, and that ids and list order
 * behave as expected. Every DAO call goes through offMain, and each live list is recorded by an
 * observer while waitFor drives the main looper until the wanted emission arrives. Each test
 * expects the table to be empty when it starts.
 */
package com.jalrolix.timer;

import static com.jalrolix.timer.LaunchTest.timer;
import static com.jalrolix.timer.TestSupport.offMain;
import static com.jalrolix.timer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.jalrolix.timer.Application.MyApplication;
import com.jalrolix.timer.HelperInterface.DaoAccess;
import com.jalrolix.timer.Modle.MyTimerModle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Taken from the application's database. Every test uses this one DAO for both writing and
     * reading.
     */
    private final DaoAccess dao = MyApplication.get().getDB().DaoAccess();

    @Test
    public void timersAreKeptWithTheirTasks() throws Exception {
        // The asserts below expect this timer to hold two tasks, "Task 1" and "Task 2", of 60000
        // ms each, so its total is 2 × 60000 = 120000 ms.
        MyTimerModle workout = timer("Workout", 2, 2);
        workout.setReminder(1);
        long id = offMain(() -> dao.insert(workout));

        List<MyTimerModle> all = offMain(dao::getAll);
        assertEquals(1, all.size());
        MyTimerModle read = all.get(0);
        assertEquals(id, read.getTimerid());
        assertEquals(120000L, read.getTotalDurationInMills());
        assertEquals(1, read.getReminder());
        assertEquals(Arrays.asList("Task 1", "Task 2"), Arrays.asList(read.getTasks().get(0).getName(), read.getTasks().get(1).getName()));
        assertEquals(60000L, read.getTasks().get(1).getValue());
        // The name is given in lower case but still finds "Workout", so this lookup is expected to
        // ignore case.
        assertEquals(id, offMain(() -> dao.findByName("workout")).getTimerid());

        List<List<MyTimerModle>> seen = new ArrayList<>();
        LiveData<List<MyTimerModle>> live = dao.fetchAllTimer();
        // Each emission is kept in order, and the last one is the current state. Emissions arrive
        // only while the main looper runs, which is why waitFor is used rather than reading the
        // list at once.
        live.observeForever(seen::add);
        waitFor(() -> !seen.isEmpty() && seen.get(seen.size() - 1).size() == 1);
        assertEquals(2, seen.get(seen.size() - 1).get(0).getTasks().size());

        // The copy that was read back carries the stored id, so the update changes that row and
        // the live list emits the new name.
        read.setTimername("Run");
        offMain(() -> {
            dao.update(read);
            return null;
        });
        waitFor(() -> "Run".equals(seen.get(seen.size() - 1).get(0).getTimername()));
        assertEquals(id, offMain(() -> dao.findByName("Run")).getTimerid());

        offMain(() -> {
            dao.delete(read);
            return null;
        });
        waitFor(() -> seen.get(seen.size() - 1).isEmpty());

        offMain(() -> {
            dao.insertAll(Arrays.asList(timer("Tea", 3, 0), timer("Nap", 20, 0)));
            return null;
        });
        assertEquals(2, offMain(dao::getAll).size());
        // The timer that began as "Workout" was renamed and then deleted, so only Tea and Nap
        // remain.
        assertNull(offMain(() -> dao.findByName("Workout")));
    }

    @Test
    public void tasksStoredAsTheTextNullReadBackAsNone() throws Exception {
        offMain(() -> dao.insert(timer("Tea", 3, 0)));
        // Writes the text "null" straight into the tasks column, going past the DAO. Reading it
        // back must give an empty task list rather than a null one.
        MyApplication.get().getDB().getOpenHelper().getWritableDatabase().execSQL("UPDATE MyTimerModle SET tasks = ?", new Object[]{"null"});
        assertTrue(offMain(dao::getAll).get(0).getTasks().isEmpty());
    }

    @Test
    public void newTimersGetFreshIdsAndTheListIsNewestFirst() throws Exception {
        long first = offMain(() -> dao.insert(timer("Tea", 3, 0)));
        MyTimerModle gone = offMain(() -> dao.findByName("Tea"));
        offMain(() -> {
            dao.delete(gone);
            return null;
        });
        long second = offMain(() -> dao.insert(timer("Nap", 20, 0)));
        long third = offMain(() -> dao.insert(timer("Run", 30, 0)));
        // The row for "Tea" was deleted before these inserts, yet its id is not given out again.
        assertTrue(second > first);
        assertNotEquals(second, third);

        List<List<MyTimerModle>> seen = new ArrayList<>();
        dao.fetchAllTimer().observeForever(seen::add);
        waitFor(() -> !seen.isEmpty());
        // The first emission lists "Run", the last timer inserted, ahead of "Nap", so the live
        // list is newest first.
        assertEquals("Run", seen.get(0).get(0).getTimername());
        assertEquals("Nap", seen.get(0).get(1).getTimername());
    }
}
