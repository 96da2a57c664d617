/*
 * Drives the multi-task timer screen the way a user reaches it: a two-task model is chosen, the
 * splash opens, and the test follows it to the multi-timer screen. Each test clicks start, pause,
 * reset, volume or the pie, then waits for the shown text or reads the stored progress through
 * TimerPauseHelper. The Time's Up notification with id 103 and its tap intent lead back to the
 * finished screen. Pause, reset and seeking are each checked against the progress that
 * TimerPauseHelper stores, so the screen and the stored value must agree.
 */
package com.jalrolix.timer;

import static com.jalrolix.timer.LaunchTest.choose;
import static com.jalrolix.timer.LaunchTest.timer;
import static com.jalrolix.timer.TestSupport.context;
import static com.jalrolix.timer.TestSupport.follow;
import static com.jalrolix.timer.TestSupport.setPremium;
import static com.jalrolix.timer.TestSupport.sounds;
import static com.jalrolix.timer.TestSupport.waitFor;
import static com.jalrolix.timer.utils.UtilFunctionsKt.getSoundEnabled;
import static com.jalrolix.timer.utils.UtilFunctionsKt.storeSoundEnabled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.startup.InitializationProvider;

import com.jalrolix.timer.Activity.MultitimerActivity;
import com.jalrolix.timer.Activity.SplashActivity;
import com.jalrolix.timer.Activity.TimerActivity;
import com.jalrolix.timer.Helper.TimerPauseHelper;
import com.jalrolix.timer.Modle.MyTimerModle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MultiTimerTest {

    /**
     * Runs before every test, so each test starts as a premium user with sounds set up and with
     * WorkManager able to run.
     */
    @Before
    public void premiumUserWithSounds() {
        sounds();
        setPremium(true);
        // Robolectric installs no content providers: start WorkManager's initializer as Android would.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.jalrolix.timer.androidx-startup");
    }

    /**
     * Casts the found view to TextView, so an id that names another kind of view fails with a
     * ClassCastException.
     */
    private static String text(MultitimerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A chosen timer of two tasks of the given milliseconds each, opened from the splash. */
    private static MultitimerActivity open(long taskMillis) {
        // Both tasks get the same length, and the total is set to their sum, so open(3000) gives a
        // 6000 ms run. The total must match, or the screen's split between tasks would disagree
        // with it.
        MyTimerModle model = timer("Drill", 2, 2);
        model.getTasks().get(0).setValue(taskMillis);
        model.getTasks().get(1).setValue(taskMillis);
        model.setTotalDurationInMills(2 * taskMillis);
        choose(model);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return follow(splash, MultitimerActivity.class);
    }

    @Test
    public void runsThroughItsTasksToTimesUp() throws Exception {
        // With 3000 ms tasks, the waits must see task 1, then task 2, then Time's Up, in that
        // order. After that, the start button turns into Reset.
        MultitimerActivity screen = open(3000);
        screen.findViewById(R.id.btn_start).performClick();
        waitFor(() -> text(screen, R.id.tv_task_name).startsWith("Task 1 ("));
        waitFor(() -> text(screen, R.id.tv_task_name).startsWith("Task 2 ("));
        waitFor(() -> text(screen, R.id.tv_time).equals("Time's Up!"));
        assertEquals("Reset", text(screen, R.id.btn_start));

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Time's Up posts notification 103. Its content intent carries "istimsup" as true, and
        // opening the splash with that intent lands on a screen that already reads Time's Up.
        Notification up = shadowOf(manager).getNotification(103);
        assertEquals("Time's Up!", up.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(up.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("istimsup", false));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        MultitimerActivity finished = follow(splash, MultitimerActivity.class);
        assertEquals("Time's Up!", text(finished, R.id.tv_time));
    }

    @Test
    public void pauseKeepsTheProgressAndResumeGoesOn() throws Exception {
        // Pausing after more than a second is kept in storage. Sleeping 1.5 s of real time and
        // then idling must leave the stored progress exactly as it was, and no Time's Up
        // notification may appear. A second click on the same button resumes, and the progress has
        // to pass the paused value by 500 ms.
        MultitimerActivity screen = open(4000);
        screen.findViewById(R.id.btn_start).performClick();
        waitFor(() -> screen.getProgressTimer() > 1000);
        screen.findViewById(R.id.btn_pause).performClick();
        assertEquals("Resume", text(screen, R.id.btn_pause));
        long paused = new TimerPauseHelper(context()).getMultiTimerProgress();
        assertTrue(paused > 1000);
        Thread.sleep(1500);
        TestSupport.idle();
        assertEquals(paused, new TimerPauseHelper(context()).getMultiTimerProgress());
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(null, shadowOf(manager).getNotification(103));

        screen.findViewById(R.id.btn_pause).performClick();
        waitFor(() -> screen.getProgressTimer() > paused + 500);
        waitFor(() -> text(screen, R.id.tv_time).equals("Time's Up!"));
    }

    /** Picks an entry of the Reset dialog. */
    private static void reset(MultitimerActivity screen, int which) {
        // Clicking start on a running timer opens the Reset list dialog. The item is clicked with
        // its own adapter view, and then 300 ms of looper time lets the choice take effect.
        screen.findViewById(R.id.btn_start).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(which, null, options), which, which);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void resetGoesBackToTheStartOrToTheDefaultClock() throws Exception {
        // Item 0 puts the screen back to its start: the Start label, a hidden pause button, the
        // first task's name and a stored progress of 0. Item 1 opens the single timer and finishes
        // this screen.
        MultitimerActivity screen = open(4000);
        screen.findViewById(R.id.btn_start).performClick();
        waitFor(() -> screen.getProgressTimer() > 500);
        reset(screen, 0);
        assertEquals("Start", text(screen, R.id.btn_start));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_pause).getVisibility());
        assertEquals("Task 1 (1 min)", text(screen, R.id.tv_task_name));
        assertEquals(0L, new TimerPauseHelper(context()).getMultiTimerProgress());

        reset(screen, 1);
        follow(screen, TimerActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reminderStaysWithinTheMinutesLeftAndShowsAtItsMinute() throws Exception {
        // Two 90000 ms tasks make a 180000 ms run, three whole minutes. Five clicks on add
        // therefore stop at 3, and one subtract brings it to 2.
        MultitimerActivity screen = open(90000);
        for (int i = 0; i < 5; i++) {
            screen.findViewById(R.id.ib_add).performClick();
        }
        assertEquals("3", text(screen, R.id.tv_min));
        screen.findViewById(R.id.ib_substract).performClick();
        assertEquals("2", text(screen, R.id.tv_min));
        screen.finish();

        // Two 30500 ms tasks make 61000 ms. One add sets the reminder to 1, and it shows once a
        // minute is left. The reset stops the run before the test ends.
        MultitimerActivity shortOne = open(30500);
        shortOne.findViewById(R.id.ib_add).performClick();
        shortOne.findViewById(R.id.btn_start).performClick();
        waitFor(() -> shortOne.findViewById(R.id.ll_reminder_alert).getVisibility() == View.VISIBLE);
        assertEquals("1 minute remaining", text(shortOne, R.id.tv_reminder_text));
        reset(shortOne, 0);
    }

    @Test
    public void soundButtonTogglesTheStoredSetting() {
        // Storing false first means the first click must turn sound on and the second must turn it
        // off again.
        storeSoundEnabled(context(), false);
        MultitimerActivity screen = open(4000);
        screen.findViewById(R.id.ib_volume).performClick();
        assertTrue(getSoundEnabled(context()));
        screen.findViewById(R.id.ib_volume).performClick();
        assertFalse(getSoundEnabled(context()));
    }

    @Test
    public void closingTheScreenShutsItsSpeechDown() {
        // Builds a second screen from the first one's intent so the test holds its controller and
        // can drive pause, stop and destroy. The destroy must shut down that screen's
        // TextToSpeech.
        ActivityController<MultitimerActivity> screen = Robolectric.buildActivity(MultitimerActivity.class, open(4000).getIntent()).setup();
        TextToSpeech speech = screen.get().getTextToSpeech();
        screen.pause().stop().destroy();
        assertTrue(shadowOf(speech).isShutdown());
    }

    @Test
    public void touchingThePieSeeksAndTheRunStartsThere() throws Exception {
        // The touch lands left of centre, at the pie's middle height: c is half the width, and x
        // is a quarter of c. The seek stores 6000 ms of the 8000 ms total. That is past the first
        // task's 4000 ms, which is why Task 2 is shown.
        MultitimerActivity screen = open(4000);
        View pie = screen.findViewById(R.id.percentView);
        float c = pie.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c / 4, c, 0));
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, c / 4, c, 0));
        assertEquals(6000L, new TimerPauseHelper(context()).getMultiTimerProgress());
        assertEquals("Task 2 (1 min)", text(screen, R.id.tv_task_name));

        // Starting after the seek must carry on from 6000 ms, still inside task 2. The reset stops
        // the run.
        screen.findViewById(R.id.btn_start).performClick();
        waitFor(() -> screen.getProgressTimer() >= 6000);
        waitFor(() -> text(screen, R.id.tv_task_name).startsWith("Task 2 ("));
        reset(screen, 0);
    }
}
