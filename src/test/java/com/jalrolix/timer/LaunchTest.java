/*
 * Runs SplashActivity under Robolectric and checks which screen it opens, and with what extras,
 * depending on the timer stored as chosen and on setPremium. timer builds a model with optional
 * one-minute tasks, and choose writes it to the same preference key that MyTimerActivity writes.
 * launch drives the splash screen through setup, checks that it finishes, and returns the intent
 * it started.
 */
package com.jalrolix.timer;

import static com.jalrolix.timer.TestSupport.context;
import static com.jalrolix.timer.TestSupport.setPremium;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.jalrolix.timer.Activity.MultipleTaskTimer;
import com.jalrolix.timer.Activity.MultitimerActivity;
import com.jalrolix.timer.Activity.SplashActivity;
import com.jalrolix.timer.Activity.TimerActivity;
import com.jalrolix.timer.Helper.ShredPref;
import com.jalrolix.timer.Modle.MyTimerModle;
import com.jalrolix.timer.customview.PieDataa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** A timer of the given minutes, with one task a minute each when tasks > 0. */
    static MyTimerModle timer(String name, int minutes, int tasks) {
        MyTimerModle model = new MyTimerModle();
        model.setTimername(name);
        // Concatenation gives the decimal string of the negative int colour, the form
        // TimerActivity parses with toInt.
        model.setColorcode("" + 0xFF43A047);
        model.setDuration(minutes);
        // The long literal keeps the product in long; 90 minutes gives 5,400,000 ms.
        model.setTotalDurationInMills(minutes * 60000L);
        for (int i = 0; i < tasks; i++) {
            PieDataa task = new PieDataa();
            task.setName("Task " + (i + 1));
            // Each task's colour differs from the previous one by one.
            task.setColor(0xFF1E88E5 + i);
            task.setValue(60000L);
            task.setDuration(1);
            task.setMinutes("1 min");
            task.setHour("0 hour");
            model.getTasks().add(task);
        }
        return model;
    }

    static void choose(MyTimerModle model) {
        context().getSharedPreferences(ShredPref.MyTimer.MyTimer.toString(), Context.MODE_PRIVATE).edit()
                .putString(ShredPref.MyTimer.MY_TIMER_OBJ.toString(), new Gson().toJson(model)).commit();
    }

    private static Intent launch(Intent intent) {
        // setup takes the activity through create, start and resume, where the splash screen picks
        // the next screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void noSavedTimerOpensTheSingleTimer() {
        Intent next = launch(new Intent());
        assertEquals(TimerActivity.class.getName(), next.getComponent().getClassName());
        // Also checks that TimerActivity starts with the intent the splash screen produced.
        Robolectric.buildActivity(TimerActivity.class, next).setup();
    }

    @Test
    public void premiumUserWithTasksGetsTheMultiTimerAndTheSplashExtras() {
        setPremium(true);
        choose(timer("Workout", 2, 2));
        // reset_progress must reach the multi-timer unchanged.
        Intent next = launch(new Intent().putExtra("reset_progress", true));
        assertEquals(MultitimerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("reset_progress", false));
        MyTimerModle handed = new Gson().fromJson(next.getStringExtra("objectTimerModel"), MyTimerModle.class);
        assertEquals("Workout", handed.getTimername());
        assertEquals(2, handed.getTasks().size());
    }

    @Test
    public void withoutThePurchaseTasksStayOnTheSingleTimer() {
        // No setPremium call here, so tasks alone do not open the multi-timer.
        choose(timer("Workout", 2, 2));
        assertEquals(TimerActivity.class.getName(), launch(new Intent()).getComponent().getClassName());
    }

    @Test
    public void aPremiumTimerOverAnHourIsHandedOnAsOneTask() {
        setPremium(true);
        // 90 minutes is longer than the single dial's 60, and no tasks are given.
        choose(timer("Long run", 90, 0));
        Intent next = launch(new Intent());
        assertEquals(MultitimerActivity.class.getName(), next.getComponent().getClassName());
        MyTimerModle handed = new Gson().fromJson(next.getStringExtra("objectTimerModel"), MyTimerModle.class);
        assertEquals(1, handed.getTasks().size());
        // The single task carries the whole 90 * 60000 ms.
        assertEquals(90 * 60000L, handed.getTasks().get(0).getValue());
    }

    @Test
    public void multipleTaskTimerOpensWithItsLayout() {
        // Started with no intent extras and no chosen timer.
        MultipleTaskTimer screen = Robolectric.buildActivity(MultipleTaskTimer.class).setup().get();
        assertNotNull(screen.findViewById(android.R.id.content));
        assertTrue(!screen.isFinishing());
    }
}
