/*
 * Tests the single countdown timer, with the main looper's clock standing in for time. The dial is
 * set by touch, start asks for TimerService, and the test runs that service itself. Elapsed looper
 * time then moves the display to Time's Up, with a playing sound and notification 103. Pause state
 * is kept by TimerPauseHelper across a closed and reopened screen, and a screen opened mid-run
 * follows the countdown. Further tests check a preset timer's reminder, the menu, and the dial
 * views.
 */
package com.jalrolix.timer;

import static com.jalrolix.timer.LaunchTest.choose;
import static com.jalrolix.timer.LaunchTest.timer;
import static com.jalrolix.timer.TestSupport.context;
import static com.jalrolix.timer.TestSupport.follow;
import static com.jalrolix.timer.TestSupport.idle;
import static com.jalrolix.timer.TestSupport.sounds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.timer.Activity.Dummy;
import com.jalrolix.timer.Activity.MyTimerActivity;
import com.jalrolix.timer.Activity.SettingActivity;
import com.jalrolix.timer.Activity.TimerActivity;
import com.jalrolix.timer.Helper.CircleTimerView;
import com.jalrolix.timer.Helper.ProgressButton;
import com.jalrolix.timer.Helper.TimerPauseHelper;
import com.jalrolix.timer.Modle.MyTimerModle;
import com.jalrolix.timer.Services.TimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleTimerTest {

    private static String time(TimerActivity timer) {
        return ((TextView) timer.findViewById(R.id.tv_time)).getText().toString();
    }

    /** Drags the dial's handle to the given minute, as a finger on the ring would. */
    private static void dragTo(CircleTimerView dial, int minutes) {
        // A minute is 6 degrees of the ring, measured clockwise from the top. Screen y grows
        // downward, so y subtracts the cosine. For 5 minutes the angle is 30°, which puts the
        // touch right of and above the centre, at a third of the width from it.
        double angle = Math.toRadians(minutes * 6);
        float r = dial.getWidth() / 3f;
        float x = dial.getWidth() / 2f + (float) Math.sin(angle) * r;
        float y = dial.getHeight() / 2f - (float) Math.cos(angle) * r;
        long now = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the service that the screen started, as Android would. */
    private static void runService(TimerActivity timer) {
        // Robolectric does not run started services, so the service is built with the exact intent
        // the screen sent. startCommand(0, 1) passes flags 0 and start id 1, and the idle runs
        // what the service posts.
        Intent started = shadowOf(timer).getNextStartedService();
        assertEquals(TimerService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
        idle();
    }

    private static void elapse(int seconds) {
        // Advances the main looper's clock and runs every task due in that span, so timers tick
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countsDownToTimesUp() {
        // One minute reads 01:00 right after start. After 20 s it reads 00:40, and after 40 s more
        // it reaches Time's Up, with one player sounding and notification 103 posted.
        List<MediaPlayer> players = sounds();

        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().visible().get();
        dragTo(timer.findViewById(R.id.ctv), 1);
        assertEquals("01:00", time(timer));
        timer.findViewById(R.id.btn_start).performClick();
        runService(timer);
        assertEquals("01:00", time(timer));
        elapse(20);
        assertEquals("00:40", time(timer));
        elapse(40);
        assertEquals("Time's Up!", time(timer));
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification up = shadowOf(manager).getNotification(103);
        assertEquals("Time's Up!", up.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pauseIsKeptUntilReset() {
        // Five minutes less 90 s leaves 03:30. The pause outlives the destroyed screen: a new
        // screen shows 03:30 and Resume, and Settings hides the clock direction row meanwhile.
        // Start then resets to 00:00, clears the pause flag and hides the pause button.
        ActivityController<TimerActivity> first = Robolectric.buildActivity(TimerActivity.class).setup().visible();
        TimerActivity timer = first.get();
        dragTo(timer.findViewById(R.id.ctv), 5);
        timer.findViewById(R.id.btn_start).performClick();
        runService(timer);
        elapse(90);
        timer.findViewById(R.id.btn_pause).performClick();
        assertEquals("Resume", ((TextView) timer.findViewById(R.id.btn_pause)).getText().toString());
        first.pause().stop().destroy();

        TimerActivity reopened = Robolectric.buildActivity(TimerActivity.class).setup().visible().get();
        assertEquals("03:30", time(reopened));
        assertEquals("Resume", ((TextView) reopened.findViewById(R.id.btn_pause)).getText().toString());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.ll_clockdirection).getVisibility());

        reopened.findViewById(R.id.btn_start).performClick();
        assertFalse(new TimerPauseHelper(context()).istimerpause());
        assertEquals("00:00", time(reopened));
        assertEquals(View.GONE, reopened.findViewById(R.id.btn_pause).getVisibility());
    }

    @Test
    public void aScreenOpenedDuringTheCountdownFollowsIt() {
        // Two minutes less 10 s before closing and 5 s after reopening leaves 105 s, which is
        // 01:45. The dial holds 3600 less those 105 seconds, and a pause stores 105.
        ActivityController<TimerActivity> first = Robolectric.buildActivity(TimerActivity.class).setup().visible();
        TimerActivity timer = first.get();
        dragTo(timer.findViewById(R.id.ctv), 2);
        timer.findViewById(R.id.btn_start).performClick();
        runService(timer);
        elapse(10);
        first.pause().stop().destroy();

        TimerActivity reopened = Robolectric.buildActivity(TimerActivity.class).setup().visible().get();
        elapse(5);
        assertEquals("01:45", time(reopened));
        // Anticlockwise by default: the dial fills the part gone.
        assertEquals(3600 - 105, ((ProgressButton) reopened.findViewById(R.id.pin_progress_1)).getProgress());
        reopened.findViewById(R.id.btn_pause).performClick();
        assertEquals("01:45", time(reopened));
        assertEquals("Resume", ((TextView) reopened.findViewById(R.id.btn_pause)).getText().toString());
        assertEquals(105, new TimerPauseHelper(context()).getpausetimer());
    }

    @Test
    public void opensPresetToTheChosenTimerAndRemindsAtItsMinute() {
        // Three minutes with a reminder at 1 minute: after 119 s the alert is still hidden, and at
        // 120 s, with a minute left, it shows.
        MyTimerModle tea = timer("Tea", 3, 0);
        tea.setReminder(1);
        choose(tea);
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().visible().get();
        assertEquals("Tea", timer.getTitle().toString());
        assertEquals("03:00", time(timer));
        timer.findViewById(R.id.btn_start).performClick();
        runService(timer);
        elapse(119);
        assertEquals(View.GONE, timer.findViewById(R.id.ll_reminder_alert).getVisibility());
        elapse(1);
        assertEquals(View.VISIBLE, timer.findViewById(R.id.ll_reminder_alert).getVisibility());
        assertEquals("1 minute remaining", ((TextView) timer.findViewById(R.id.tv_reminder_text)).getText().toString());
    }

    @Test
    public void menuOpensMyTimersAndSettings() {
        // Each menu item must start its screen; follow checks which one starts.
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().visible().get();
        shadowOf(timer).clickMenuItem(R.id.timer);
        follow(timer, MyTimerActivity.class);
        shadowOf(timer).clickMenuItem(R.id.setting);
        follow(timer, SettingActivity.class);
    }

    @Test
    public void dialDrawsItsShadowOverTheDiscAndAnimatesWhenLaidOutSo() {
        // Drawing into a bitmap of the dial's size places its shadow as a square of the inner size
        // at the origin.
        ProgressButton dial = Robolectric.buildActivity(TimerActivity.class).setup().visible().get().findViewById(R.id.pin_progress_1);
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(new Rect(0, 0, dial.getInnerSize(), dial.getInnerSize()), dial.getShadowDrawable().getBounds());

        // Idling first means that only the new dial with bp_animate set can leave work pending on
        // the looper.
        idle();
        new ProgressButton(context(), Robolectric.buildAttributeSet().addAttribute(R.attr.bp_animate, "true").build());
        assertFalse("the strip moves", shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void dummyShowsTheCircleAtSixtyAndAFullButton() {
        // The circle starts at 60, and the button is full at 60 out of a maximum of 60.
        Dummy dummy = Robolectric.buildActivity(Dummy.class).setup().get();
        assertEquals(60, ((CircleTimerView) dummy.findViewById(R.id.ctv)).getCurrentTime());
        ProgressButton button = dummy.findViewById(R.id.pin_progress_1);
        assertEquals(60, button.getProgress());
        assertEquals(60, button.getMax());
    }
}
