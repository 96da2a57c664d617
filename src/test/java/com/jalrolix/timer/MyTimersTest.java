/*
 * Covers saved timers end to end: filling the add screen through its picker dialogs, seeing each
 * saved timer as a row in the list, then editing, deleting and opening it. The choose helper picks
 * a value in the dialog a click opens and confirms it. The row helper waits until the list has
 * bound a holder at the wanted position. Further tests check save validation, the row's progress
 * dial, how premium tasks turn into pie slices, and how minute pickers roll over into hours and
 * cap the reminder.
 */
package com.jalrolix.timer;

import static com.jalrolix.timer.TestSupport.follow;
import static com.jalrolix.timer.TestSupport.idle;
import static com.jalrolix.timer.TestSupport.pick;
import static com.jalrolix.timer.TestSupport.setPremium;
import static com.jalrolix.timer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.jalrolix.timer.Activity.AddTimerActivity;
import com.jalrolix.timer.Activity.MultitimerActivity;
import com.jalrolix.timer.Activity.MyTimerActivity;
import com.jalrolix.timer.Activity.SplashActivity;
import com.jalrolix.timer.Activity.TimerActivity;
import com.jalrolix.timer.Helper.NewProgressButton;
import com.jalrolix.timer.customview.PercentView;
import com.jalrolix.timer.customview.PieDataa;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTimersTest {

    /**
     * Takes any root view, so it can read texts inside a list row or an activity's decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks a value in the picker of the dialog that the click opened, then confirms it. */
    private static void choose(View opener, int pickerId, int value, int confirmId) {
        // The idle after the click lets the dialog show, so getLatestDialog returns it. The idle
        // after confirming lets the dialog's result reach the screen.
        opener.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick((NumberPicker) dialog.findViewById(pickerId), value);
        dialog.findViewById(confirmId).performClick();
        idle();
    }

    /** Fills in the add screen as a user would: title, minutes, reminder, the third colour, Save. */
    static AddTimerActivity addTimer(String title, int minutes, int reminder) {
        // Minute pickers take the wanted minutes plus one: 5 minutes are picked as 6. The same
        // offset turns 61 into 1 hour below. The third colour swatch is index 2, which the edit
        // test compares with timercolor[2]. A complete save finishes the add screen.
        AddTimerActivity add = Robolectric.buildActivity(AddTimerActivity.class).setup().visible().get();
        ((EditText) add.findViewById(R.id.etTimerTitle)).setText(title);
        choose(add.findViewById(R.id.clDurationTime), R.id.alertMinPicker, minutes + 1, R.id.btnSelectTimer);
        choose(add.findViewById(R.id.clReminderLayout), R.id.alertMinPicker, reminder + 1, R.id.btnSelectTimer);
        ((LinearLayout) add.findViewById(R.id.colorchooser)).getChildAt(2).performClick();
        add.findViewById(R.id.btnSaveTimer).performClick();
        return add;
    }

    private static View row(MyTimerActivity list, int position) throws InterruptedException {
        // findViewHolderForAdapterPosition returns null until that position is laid out. The wait
        // therefore needs both enough items and a bound holder before it reads itemView.
        RecyclerView rv = list.findViewById(R.id.rv_timers);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position && rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void addEditAndDeleteATimer() throws Exception {
        // Saving a filled-in add screen finishes it. The list shows the timer's stored title,
        // duration and reminder in its first row.
        AddTimerActivity add = addTimer("Tea", 5, 2);
        assertTrue(add.isFinishing());
        MyTimerActivity list = Robolectric.buildActivity(MyTimerActivity.class).setup().visible().get();
        // The add button must open AddTimerActivity; follow is used here to check which screen
        // starts.
        list.findViewById(R.id.btn_add_timer).performClick();
        follow(list, AddTimerActivity.class);
        View row = row(list, 0);
        assertEquals("Tea", text(row, R.id.tv_timertitle));
        assertEquals("Duration : 5 mins", text(row, R.id.tv_timerduration));
        assertEquals("Reminder : 2 mins", text(row, R.id.tv_timerreminder));

        // The edit screen opened from the row comes back filled with the saved values, including
        // the third colour in the preview.
        row.findViewById(R.id.ib_update).performClick();
        AddTimerActivity edit = follow(list, AddTimerActivity.class);
        assertEquals("Tea", text(edit.getWindow().getDecorView(), R.id.etTimerTitle));
        assertEquals("0 hour 5 mins", text(edit.getWindow().getDecorView(), R.id.tvDuration));
        assertEquals("2 mins to go", text(edit.getWindow().getDecorView(), R.id.tvReminder));
        int third = edit.getResources().getIntArray(R.array.timercolor)[2];
        assertEquals(third, ((ColorDrawable) edit.findViewById(R.id.tv_colorprev).getBackground()).getColor());
        ((EditText) edit.findViewById(R.id.etTimerTitle)).setText("Green tea");
        edit.findViewById(R.id.btnSaveTimer).performClick();
        // The row helper can throw InterruptedException, which the lambda cannot pass on, so it
        // counts as not yet done. The rename must show, and the reminder must stay unchanged.
        waitFor(() -> {
            try {
                return text(row(list, 0), R.id.tv_timertitle).equals("Green tea")
                        && text(row(list, 0), R.id.tv_timerreminder).equals("Reminder : 2 mins");
            } catch (InterruptedException e) {
                return false;
            }
        });

        // Deleting the only row must leave the adapter empty.
        row(list, 0).findViewById(R.id.ib_delete).performClick();
        RecyclerView rv = list.findViewById(R.id.rv_timers);
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
    }

    @Test
    public void theRowDialKeepsBothProgressesDrawsItsShadowAndAnimatesWhenLaidOutSo() throws Exception {
        // Setting the sweeping progress must leave the shown progress alone. Drawing into a bitmap
        // of the view's size places the shadow drawable as a square of the inner size at the
        // origin.
        addTimer("Tea", 5, 0);
        MyTimerActivity list = Robolectric.buildActivity(MyTimerActivity.class).setup().visible().get();
        NewProgressButton dial = row(list, 0).findViewById(R.id.pin_progress);
        int shown = dial.getProgress();
        dial.setSweepingProgress(2);
        assertEquals(shown, dial.getProgress());
        assertEquals(2, dial.getSweepingProgress());
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(new Rect(0, 0, dial.getInnerSize(), dial.getInnerSize()), dial.getShadowDrawable().getBounds());

        // Idling first empties the main looper, so the only pending work afterwards comes from the
        // new view built with indeterminate set, whose animation keeps posting.
        idle();
        new NewProgressButton(list, Robolectric.buildAttributeSet().addAttribute(R.attr.indeterminate, "true").build());
        assertFalse("the strip moves", shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void saveNeedsATitleAndADuration() {
        // Save checks the title first and the duration second, and shows a toast for whichever is
        // missing. With either one missing, the screen stays open.
        AddTimerActivity add = Robolectric.buildActivity(AddTimerActivity.class).setup().visible().get();
        add.findViewById(R.id.btnSaveTimer).performClick();
        assertEquals("Enter title for timer", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etTimerTitle)).setText("Tea");
        add.findViewById(R.id.btnSaveTimer).performClick();
        assertEquals("Select duration for timer", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void choosingATimerOpensItThroughTheSplash() throws Exception {
        // Tapping a row goes through the splash to the single timer, with the saved title and
        // 03:00 for three minutes.
        addTimer("Tea", 3, 0);
        MyTimerActivity list = Robolectric.buildActivity(MyTimerActivity.class).setup().visible().get();
        row(list, 0).findViewById(R.id.ll_timerview).performClick();
        SplashActivity splash = follow(list, SplashActivity.class);
        TimerActivity timer = follow(splash, TimerActivity.class);
        assertEquals("Tea", timer.getTitle().toString());
        assertEquals("03:00", text(timer.getWindow().getDecorView(), R.id.tv_time));
    }

    /** Adds a task in the premium task dialog. */
    private static void addTask(AddTimerActivity add, String name, int minutes) {
        // The hour picker at 1 and the minute picker at minutes plus one give 0 hours and the
        // given minutes. Three tasks of 1, 2 and 4 minutes add up to the 0 hour 7 mins checked
        // below.
        add.findViewById(R.id.tvAddTask).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etTaskTitle)).setText(name);
        pick((NumberPicker) dialog.findViewById(R.id.alertHourPicker), 1);
        pick((NumberPicker) dialog.findViewById(R.id.alertMinPicker), minutes + 1);
        dialog.findViewById(R.id.btnAddTaskAlertDialog).performClick();
        idle();
    }

    @Test
    public void premiumTasksMakeSlicesThatCloseThePie() throws Exception {
        // Tasks are a premium feature, and saving needs WorkManager's initializer running.
        setPremium(true);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.jalrolix.timer.androidx-startup");
        AddTimerActivity add = Robolectric.buildActivity(AddTimerActivity.class).setup().visible().get();
        ((EditText) add.findViewById(R.id.etTimerTitle)).setText("Workout");
        addTask(add, "Warm up", 1);
        addTask(add, "Run", 2);
        addTask(add, "Walk", 4);
        assertEquals("0 hour 7 mins", text(add.getWindow().getDecorView(), R.id.tvDuration));
        add.findViewById(R.id.btnSaveTimer).performClick();

        MyTimerActivity list = Robolectric.buildActivity(MyTimerActivity.class).setup().visible().get();
        row(list, 0).findViewById(R.id.ll_timerview).performClick();
        MultitimerActivity multi = follow(follow(list, SplashActivity.class), MultitimerActivity.class);
        List<PieDataa> slices = ((PercentView) multi.findViewById(R.id.percentView)).getMyTimerModel().getTasks();
        assertEquals(Arrays.asList("Warm up", "Run", "Walk"), Arrays.asList(slices.get(0).getName(), slices.get(1).getName(), slices.get(2).getName()));
        // 360 * 1/7 and 360 * 2/7 round down; the last slice takes the rest, so angles and shares close at 360 and 100.
        assertEquals(Arrays.asList(51L, 102L, 207L), Arrays.asList(slices.get(0).getAngle(), slices.get(1).getAngle(), slices.get(2).getAngle()));
        // Shares follow the same rule as the angles: 100 × 1/7 gives 14 and 100 × 2/7 gives 28,
        // and the last slice takes 100 − 42 = 58. The angles likewise end with 360 − 153 = 207.
        assertEquals(Arrays.asList(14, 28, 58), Arrays.asList(slices.get(0).getPercentage(), slices.get(1).getPercentage(), slices.get(2).getPercentage()));
    }

    @Test
    public void sixtyMinutesRollOverAndTheReminderStaysBelowTheDuration() {
        AddTimerActivity add = Robolectric.buildActivity(AddTimerActivity.class).setup().visible().get();
        // Picking 61 means 60 minutes, which is shown as 1 hour 0 min. Picking 6 means 5 minutes,
        // after which the reminder picker's maximum is 5 and its label at index 4 reads 4 mins.
        choose(add.findViewById(R.id.clDurationTime), R.id.alertMinPicker, 61, R.id.btnSelectTimer);
        assertEquals("1 hour 0 min", text(add.getWindow().getDecorView(), R.id.tvDuration));

        choose(add.findViewById(R.id.clDurationTime), R.id.alertMinPicker, 6, R.id.btnSelectTimer);
        add.findViewById(R.id.clReminderLayout).performClick();
        NumberPicker reminder = ShadowDialog.getLatestDialog().findViewById(R.id.alertMinPicker);
        assertEquals(5, reminder.getMaxValue());
        assertEquals("4 mins", reminder.getDisplayedValues()[4]);
    }
}
